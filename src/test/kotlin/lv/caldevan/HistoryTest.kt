/*
 * Robolectric tests for the position history of CG-101, opened from the overview's history button
 * before every test. The opening step waits until the default period lists three rows. pickPeriod
 * drives the period dialog: it taps the start and end fields, sets each resulting
 * DatePickerDialog, and returns the period dialog so the test can confirm or cancel it. The tests
 * check row contents against the portal's clock, reloading for a new period, refusal of invalid
 * periods, and the empty state.
 */
package lv.caldevan

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.MapView
import lv.caldevan.TestPortal.waitFor
import lv.caldevan.checkgps.views.MainActivity
import lv.caldevan.checkgps.views.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    private lateinit var activity: MainActivity

    /** Opens the history of CG-101 from the overview's history button. */
    @Before
    fun openHistory() {
        activity = TestPortal.openFromOverview("CG-101", "Blue van", R.id.overview_btn_device_device_history)
        // Three rows are what the portal returns for the default period, and every test starts
        // from them.
        waitFor { activity.findViewById<RecyclerView>(R.id.history_list)?.childCount == 3 }
    }

    /**
     * This collects the attached child views of the list, which are the rows that have been laid
     * out.
     */
    private fun rows() = activity.findViewById<RecyclerView>(R.id.history_list).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun pickPeriod(start: LocalDate, end: LocalDate): Dialog {
        activity.findViewById<View>(R.id.history_period_container).performClick()
        // The period dialog must be laid out before its fields are clicked.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.period_start)?.isLaidOut == true }
        // The period dialog is kept here because the latest dialog changes once a date picker
        // opens over it.
        val picker = ShadowDialog.getLatestDialog()
        for ((field, date) in listOf(R.id.period_start to start, R.id.period_end to end)) {
            // The current latest dialog is captured so the wait below detects a new
            // DatePickerDialog, not the one left from the start field.
            val before = ShadowDialog.getLatestDialog()
            picker.findViewById<View>(field).performClick()
            waitFor { ShadowDialog.getLatestDialog().let { it is DatePickerDialog && it !== before } }
            (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
                // DatePickerDialog months count from 0, so a month value of 3 becomes 2.
                updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
                getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            }
            // The condition is already true. The call only gives waitFor its pass before the next
            // field is touched.
            waitFor { true }
        }
        return picker
    }

    @Test
    fun listsThePositionsOfThePeriodInOrder() {
        // Row times are compared with the portal's clock converted to the system zone, not with
        // the device's current time.
        val now = LocalDateTime.ofInstant(Instant.ofEpochSecond(TestPortal.portal.now), ZoneId.systemDefault())
        val time = DateTimeFormatter.ofPattern("HH:mm:ss")
        val rows = rows()
        assertEquals(listOf("1", "2", "3"), rows.map { it.text(R.id.item_history_number) })
        // Rows run oldest first, at 200, 140 and 20 minutes before the portal's time. For example,
        // 12:00:00 gives 08:40:00, 09:40:00 and 11:40:00.
        assertEquals(listOf(200L, 140L, 20L).map { time.format(now.minusMinutes(it)) }, rows.map { it.text(R.id.item_history_time) })
        // Temperatures show one decimal and the °C unit. Voltages show two decimals and V.
        assertEquals(listOf("20.0 °C", "20.5 °C", "21.5 °C"), rows.map { it.text(R.id.item_history_temperature) })
        assertEquals(listOf("3.90 V", "3.90 V", "3.90 V"), rows.map { it.text(R.id.item_history_voltage) })
        assertEquals("GPS", rows[0].text(R.id.item_history_signal_type_label))
        // The signal type label appears on the first row and is hidden on the second.
        assertEquals(View.GONE, rows[1].findViewById<View>(R.id.item_history_signal_type_label).visibility)
        // The map shows one marker per listed position.
        assertEquals(3, activity.findViewById<MapView>(R.id.history_map).map.markers.size)
    }

    @Test
    fun anotherPeriodReloadsTheList() {
        val today = LocalDate.now()
        // The period from 3 to 2 days ago holds a single position, and its row reads 4 in the
        // number column.
        val picker = pickPeriod(today.minusDays(3), today.minusDays(2))
        picker.findViewById<View>(R.id.period_confirm).performClick()
        waitFor { rows().size == 1 }
        assertEquals("4", rows()[0].text(R.id.item_history_number))
        // The chosen period is shown as the two dates in dd.MM.yyyy form, joined by " - ".
        assertEquals("${today.minusDays(3).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))} - " +
            today.minusDays(2).format(DateTimeFormatter.ofPattern("dd.MM.yyyy")), activity.findViewById<TextView>(R.id.history_selected_period).text)
    }

    @Test
    fun invalidPeriodsAreToldAndNotApplied() {
        val today = LocalDate.now()
        // The three invalid cases are: start after end, a 10-day span that exceeds the allowed
        // length, and a period in the future. Each case has its own message.
        val cases = listOf(
            Triple(today, today.minusDays(1), R.string.period_error_start_larger),
            Triple(today.minusDays(10), today, R.string.period_error_too_long),
            Triple(today.plusDays(1), today.plusDays(2), R.string.period_error_future))
        for ((start, end, message) in cases) {
            val picker = pickPeriod(start, end)
            assertEquals(activity.getString(message), picker.findViewById<TextView>(R.id.period_error).text)
            // While the error is shown, the confirm button stays disabled, so the period cannot be
            // applied.
            assertFalse(picker.findViewById<View>(R.id.period_confirm).isEnabled)
            // Cancelling closes the dialog. The wait makes sure it is gone before the next case
            // opens a new one.
            picker.findViewById<View>(R.id.period_cancel).performClick()
            waitFor { !picker.isShowing }
        }
        // After all three cases, the list still holds the original three rows.
        assertEquals(3, rows().size)
    }

    @Test
    fun aPeriodWithoutPositionsShowsTheEmptyState() {
        val today = LocalDate.now()
        // The period from 6 to 5 days ago has no positions at the portal.
        pickPeriod(today.minusDays(6), today.minusDays(5)).findViewById<View>(R.id.period_confirm).performClick()
        waitFor { activity.findViewById<View>(R.id.history_list_no_positions).visibility == View.VISIBLE }
        assertEquals(0, rows().size)
    }
}
