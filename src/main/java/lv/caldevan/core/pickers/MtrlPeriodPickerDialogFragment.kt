/*
 * Builds the period picker's dialog with the Material Components alert dialog builder, with the
 * picker layout as its content.
 */
package lv.caldevan.core.pickers

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import lv.caldevan.core.R

/**
 * The period picker in a Material Components dialog.
 */
class MtrlPeriodPickerDialogFragment : PeriodPickerDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inflated with no parent because the builder attaches it. It is kept in the inherited
        // dialogView field.
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_period_picker, null)
        return MaterialAlertDialogBuilder(requireContext()).setView(dialogView).create()
    }
}
