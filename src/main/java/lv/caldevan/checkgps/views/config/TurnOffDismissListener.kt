/*
 * Dialog button listener that only dismisses the dialog, whichever button index it receives.
 */
package lv.caldevan.checkgps.views.config

import android.content.DialogInterface

internal object TurnOffDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
