/*
 * Supplies the fragment's arguments Bundle on each call, throwing IllegalStateException naming the
 * fragment when arguments is null.
 */
package lv.caldevan.checkgps.views.config

import android.os.Bundle
import androidx.fragment.app.Fragment

internal class FragmentArgumentsGetter(private val fragment: Fragment) : () -> Bundle {
    override fun invoke(): Bundle {
        return fragment.arguments ?: throw IllegalStateException("Fragment $fragment has null arguments")
    }
}
