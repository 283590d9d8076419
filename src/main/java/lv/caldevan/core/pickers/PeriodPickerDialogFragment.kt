/*
 * Lets the user choose a date range, either by typing into two date-picker dialogs or by tapping a
 * preset period button. The chosen start and end dates are held in two BehaviorSubjects. setStart
 * and setEnd push new values into them, and subscriptions copy each new value into the "from" and
 * "to" text fields on the main thread. The save button checks the range and passes it to the
 * listener before the dialog closes. onCreateDialog inflates dialogView, which onCreateView then
 * returns, so the listeners wired in onViewCreated find their views inside it.
 */
package lv.caldevan.core.pickers

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import java.util.Locale
import lv.caldevan.core.R
import lv.caldevan.extensions.safeSubscribeLogError
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.TemporalAdjusters
import org.threeten.bp.temporal.WeekFields

/**
 * Open so subclasses can reuse the range logic, and callers set the listener, the format and the
 * initial dates.
 */
open class PeriodPickerDialogFragment : DialogFragment() {
    lateinit var dialogView: View

    var onSelectedListener: OnSelectedListener? = null
    /**
     * Holds the subscriptions that keep the date fields updated from the subjects.
     */
    val disposables = CompositeDisposable()
    /**
     * Read on every emission, so a format set before the dates are shown applies to both fields.
     * For example, day 5 of month 3 renders as 05.03 followed by the four-digit year.
     */
    var displayDateFormat = DateTimeFormatter.ofPattern("dd.MM.yyyy")

    /**
     * BehaviorSubject keeps the latest date, so confirm and the picker handlers can read it
     * through value. The value stays null until the first setStart or setEnd.
     */
    private val selectedStart = BehaviorSubject.create<LocalDate>()
    private val selectedEnd = BehaviorSubject.create<LocalDate>()

    fun setStart(date: LocalDate) {
        selectedStart.onNext(date)
    }

    fun setEnd(date: LocalDate) {
        selectedEnd.onNext(date)
    }

    /**
     * Returns true only when both dates are set and start is not after end. Equal dates pass,
     * giving a one-day range. On failure it shows a toast and the listener is not called.
     */
    private fun confirm(): Boolean {
        val startDate = selectedStart.value
        if (startDate == null) {
            Toast.makeText(requireContext(), R.string.error_start_is_null, Toast.LENGTH_SHORT).show()
            return false
        }
        val endDate = selectedEnd.value
        if (endDate == null) {
            Toast.makeText(requireContext(), R.string.error_end_is_null, Toast.LENGTH_SHORT).show()
            return false
        }
        if (startDate > endDate) {
            Toast.makeText(requireContext(), R.string.error_start_later_than_end, Toast.LENGTH_SHORT)
                .show()
            return false
        }
        onSelectedListener?.onSelected(startDate, endDate)
        return true
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_period_picker, null)
        return AlertDialog.Builder(requireContext()).setView(dialogView).create()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return dialogView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Close and cancel dismiss without calling the listener. Save dismisses only when confirm
        // accepts the range.
        requireView().findViewById<ImageView>(R.id.ppicker_close).setOnClickListener { dismiss() }
        requireView().findViewById<Button>(R.id.ppicker_btn_cancel).setOnClickListener { dismiss() }
        requireView().findViewById<Button>(R.id.ppicker_btn_save)
            .setOnClickListener { if (confirm()) dismiss() }

        setupDatePickers()
        setupDisplaySelected()
        setupPredefinedPeriods()

        super.onViewCreated(view, savedInstanceState)
    }

    private fun setupDisplaySelected() {
        // distinctUntilChanged skips re-setting the same date. The subject replays its current
        // value on subscription, so dates set before the view existed appear at once.
        selectedStart.distinctUntilChanged().observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError {
                requireView().findViewById<EditText>(R.id.ppicker_from)
                    .setText(displayDateFormat.format(it))
            }.addTo(disposables)
        selectedEnd.distinctUntilChanged().observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError {
                requireView().findViewById<EditText>(R.id.ppicker_to)
                    .setText(displayDateFormat.format(it))
            }.addTo(disposables)
    }

    private fun setupDatePickers() {
        requireView().findViewById<EditText>(R.id.ppicker_from).setOnClickListener {
            // Requires a start date to be set already, because the !! throws when the subject has
            // no value yet.
            val start = selectedStart.value!!
            DatePickerDialog(
                it.context,
                R.style.ThemeOverlay_AppCompat_Dialog,
                DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                    val newDate = LocalDate.of(year, month + 1, dayOfMonth)
                    setStart(newDate)
                },
                start.year,
                start.monthValue - 1,
                start.dayOfMonth
            ).show()
        }
        requireView().findViewById<EditText>(R.id.ppicker_to).setOnClickListener {
            val end = selectedEnd.value!!
            DatePickerDialog(
                it.context,
                R.style.ThemeOverlay_AppCompat_Dialog,
                DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                    val newDate = LocalDate.of(year, month + 1, dayOfMonth)
                    setEnd(newDate)
                },
                end.year,
                end.monthValue - 1,
                end.dayOfMonth
            ).show()
        }
    }

    private fun setupPredefinedPeriods() {
        val firstDayOfWeek = WeekFields.of(Locale.getDefault()).firstDayOfWeek
        // DayOfWeek.plus wraps around the week. Monday gives Sunday and Sunday gives Saturday, so
        // the last day is always the day before the first.
        val lastDayOfWeek = firstDayOfWeek.plus(6)
        // Captured once when the view is set up, so every preset uses this date even if the dialog
        // stays open past midnight.
        val today = LocalDate.now()
        requireView().findViewById<Button>(R.id.ppicker_radio_today).setOnClickListener {
            setStart(today)
            setEnd(today)
        }
        requireView().findViewById<Button>(R.id.ppicker_radio_yesterday).setOnClickListener {
            val yesterday = today.minusDays(1)
            setStart(yesterday)
            setEnd(yesterday)
        }
        requireView().findViewById<Button>(R.id.ppicker_radio_this_week).setOnClickListener {
            // Snaps back to the locale's first weekday, giving the current week up to today.
            setStart(today.with(TemporalAdjusters.previousOrSame(firstDayOfWeek)))
            setEnd(today)
        }
        requireView().findViewById<Button>(R.id.ppicker_radio_last_week).setOnClickListener {
            val lastWeek = today.minusWeeks(1)
            setStart(lastWeek.with(TemporalAdjusters.previousOrSame(firstDayOfWeek)))
            // Moves back one week, then snaps to that week's first and last weekday. With a
            // Monday-first locale and today a Wednesday, the range is the previous Monday through
            // Sunday.
            setEnd(lastWeek.with(TemporalAdjusters.nextOrSame(lastDayOfWeek)))
        }
        requireView().findViewById<Button>(R.id.ppicker_radio_this_month).setOnClickListener {
            setStart(today.withDayOfMonth(1))
            setEnd(today)
        }
        requireView().findViewById<Button>(R.id.ppicker_radio_last_month).setOnClickListener {
            val lastMonth = today.minusMonths(1)
            setStart(lastMonth.withDayOfMonth(1))
            // lengthOfMonth gives 28 to 31 days, so the end lands on the true last day of the
            // previous month.
            setEnd(lastMonth.withDayOfMonth(lastMonth.lengthOfMonth()))
        }
    }
}
