/*
 * When the turn-off button is tapped, shows a confirmation dialog in a warning theme. Cancel goes
 * to TurnOffDismissListener and confirm goes to TurnOffConfirmListener.
 */
package lv.caldevan.checkgps.views.config

import android.view.View

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import lv.caldevan.checkgps.views.R

internal class TurnOffClickListener(val fragment: DeviceConfigFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.run {
            MaterialAlertDialogBuilder(requireContext(), R.style.DangerousDialogThemeOverlay)
                .setTitle(R.string.config_turnoff_confirm_title)
                .setMessage(R.string.config_turnoff_confirm_message)
                .setNeutralButton(R.string.common_cancel, TurnOffDismissListener)
                .setPositiveButton(R.string.common_confirm, TurnOffConfirmListener(this@TurnOffClickListener))
                .create()
                .show()
        }
    }
}
