/*
 * Shows a dialog for choosing the start and end dates of a period and hands a valid choice back to
 * the previous navigation destination. The dates arrive as navigation arguments, are parsed into
 * LocalDate values and seed the view model. The view model's start, end and validity streams are
 * observed on the main thread to fill the two date fields, set the error text and enable the
 * confirm button. A picked date goes back into the view model, which re-emits it to the fields.
 * Confirm stores the view model's selection and closes the dialog; cancel only closes it.
 */
package lv.caldevan.checkgps.views.periodpicker

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import lv.caldevan.checkgps.viewmodels.PeriodPickerViewModel
import lv.caldevan.checkgps.viewmodels.PeriodValidityState
import lv.caldevan.checkgps.views.BaseDialogFragment
import lv.caldevan.checkgps.views.R
import lv.caldevan.extensions.AndroidBaseViewModelFactory
import lv.caldevan.extensions.getPromisedValue
import lv.caldevan.extensions.safeSubscribeLogError
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

/**
 * Key under which the confirmed Pair(start, end) is put in the previous entry's saved state, so
 * the reading screen must look it up by the same string.
 */
const val KEY_SELECT_PERIOD_RESULT = "key_select_period_result"

/**
 * Picks the start and end of a history period. A valid period goes to the previous back stack
 * entry's saved state as Pair(start, end) under KEY_SELECT_PERIOD_RESULT.
 */
class PeriodPickerDialogFragment : BaseDialogFragment() {

    private val args: PeriodPickerDialogFragmentArgs by navArgs()

    /**
     * Built lazily so that the activity and arguments are read only on first use.
     * ViewModelProvider returns the instance already held for this fragment, so the factory, and
     * the parsing of the argument strings, runs only when none exists yet. LocalDate.parse expects
     * ISO dates and throws on any other format.
     */
    private val viewModel by lazy {
        val app = requireActivity().application
        val factory = AndroidBaseViewModelFactory({
            PeriodPickerViewModel(app, LocalDate.parse(args.start), LocalDate.parse(args.end))
        }, app)
        ViewModelProvider(this, factory).get(PeriodPickerViewModel::class.java)
    }

    /**
     * Displays dates with a two-digit day and month, separated by dots, followed by a four-digit
     * year.
     */
    private val dateFormat = DateTimeFormatter.ofPattern("dd.MM.yyyy")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_history_period, container, false)

    override fun onStart() {
        super.onStart()
        // Done in onStart because the dialog window exists by then; it makes the dialog full width
        // and only as tall as its content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onLayoutReady() {
        val start = requireView().findViewById<TextView>(R.id.period_start)
        val end = requireView().findViewById<TextView>(R.id.period_end)
        val confirm = requireView().findViewById<Button>(R.id.period_confirm)

        viewModel.selectedStart
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError { start.text = dateFormat.format(it) }
            .addTo(disposables)
        viewModel.selectedEnd
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError { end.text = dateFormat.format(it) }
            .addTo(disposables)
        viewModel.validityState
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError {
                // Any state other than the three errors, OK included, clears the message.
                requireView().findViewById<TextView>(R.id.period_error).text = when (it) {
                    PeriodValidityState.ERROR_FUTURE -> getString(R.string.period_error_future)
                    PeriodValidityState.ERROR_START_LARGER -> getString(R.string.period_error_start_larger)
                    PeriodValidityState.ERROR_TOO_LONG -> getString(R.string.period_error_too_long)
                    else -> ""
                }
                // Confirm is enabled only for OK, so the confirm handler only runs on a valid
                // period.
                confirm.isEnabled = it == PeriodValidityState.OK
            }
            .addTo(disposables)

        // Each picker opens on the currently selected date and sends the chosen date back through
        // the matching view model setter.
        start.setOnClickListener(ViewClickListenerAdapter { pickDate(viewModel.selectedStart.getPromisedValue(), viewModel::setStart) })
        end.setOnClickListener(ViewClickListenerAdapter { pickDate(viewModel.selectedEnd.getPromisedValue(), viewModel::setEnd) })
        requireView().findViewById<Button>(R.id.period_cancel).setOnClickListener(ViewClickListenerAdapter {
            findNavController().popBackStack()
        })
        confirm.setOnClickListener(ViewClickListenerAdapter {
            // If there is no previous entry, the result is dropped and the dialog still closes.
            findNavController().previousBackStackEntry?.savedStateHandle?.set(KEY_SELECT_PERIOD_RESULT, viewModel.selected)
            findNavController().popBackStack()
        })
    }

    private fun pickDate(current: LocalDate, onPicked: (LocalDate) -> Unit) {
        // DatePickerDialog counts months from 0 and LocalDate from 1, so a picked month of 0
        // becomes month 1, January, and the initial month is lowered by one on the way in.
        DatePickerDialog(requireContext(), { _, year, month, day -> onPicked(LocalDate.of(year, month + 1, day)) },
            current.year, current.monthValue - 1, current.dayOfMonth).show()
    }
}
