/*
 * On confirm, asks the fragment's view model to turn the device off and then closes the dialog.
 */
package lv.caldevan.checkgps.views.config

import android.content.DialogInterface

internal class TurnOffConfirmListener(private val parent: TurnOffClickListener) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        parent.run {
            fragment.viewModel.turnOff()
            dialog.dismiss()
        }
    }
}
