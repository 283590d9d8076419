/*
 * Wraps a lambda as a View.OnClickListener, passing it the clicked view on every click.
 */
package lv.caldevan.checkgps.views.periodpicker

import android.view.View

internal class ViewClickListenerAdapter(
	private val function: (View) -> Unit
): View.OnClickListener {
	override fun onClick(view: View) {
		function(view)
	}
}
