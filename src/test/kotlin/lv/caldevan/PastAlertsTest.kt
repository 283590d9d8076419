/*
 * Robolectric tests for the past alerts screen, which is opened from the overview menu after
 * logging in. The list mixes day header rows, which have no description view, with alert rows.
 * rows() scrolls to every adapter position so each row is bound before it is read. The period
 * picker is a fragment tagged period_picker_dialog. openPicker waits for its view, and pickPeriod
 * sets both dates through DatePickerDialogs and then presses save. The tests cover ordering and
 * headers, a custom period, the week presets under a US locale, refusal of a start after the end,
 * and the detail dialog.
 */
package lv.caldevan

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import lv.caldevan.TestPortal.waitFor
import lv.caldevan.checkgps.views.MainActivity
import lv.caldevan.checkgps.views.R
import lv.caldevan.core.pickers.PeriodPickerDialogFragment
import lv.caldevan.repositories.RepositoryManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class PastAlertsTest {
    private lateinit var activity: MainActivity

    /** Opens the past alerts from the overview's menu. */
    @Before
    fun open() {
        // The value is unused. Accessing it before login means whatever setup TestPortal.portal
        // does happens first.
        TestPortal.portal
        val app = RuntimeEnvironment.getApplication()
        RepositoryManager.getInstance(app).login("demo", "demo123").blockingAwait()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { activity.findViewById<Toolbar>(R.id.overview_toolbar) != null }
        activity.findViewById<Toolbar>(R.id.overview_toolbar).menu.performIdentifierAction(R.id.menu_overview_alerts, 0)
        // The `?: 0` keeps the wait valid while the list or its adapter does not exist yet.
        waitFor { (list()?.adapter?.itemCount ?: 0) > 0 }
    }

    private fun list() = activity.findViewById<RecyclerView>(R.id.past_alerts_list)
    /**
     * RecyclerView binds only the rows near the screen. Scrolling to each position and waiting for
     * its holder reads every row, however long the list is.
     */
    private fun rows() = list().let { l ->
        (0 until l.adapter!!.itemCount).map { i ->
            l.scrollToPosition(i)
            waitFor { l.findViewHolderForAdapterPosition(i) != null }
            l.findViewHolderForAdapterPosition(i)!!.itemView
        }
    }
    /**
     * Header rows lack the description view, so mapNotNull keeps only the alert texts.
     */
    private fun descriptions() = rows().mapNotNull { it.findViewById<TextView>(R.id.pa_item_descr)?.text?.toString() }
    /**
     * This gives the calendar day, in the system zone, of a moment that many minutes before the
     * portal's clock.
     */
    private fun day(minutesAgo: Long) = Instant.ofEpochSecond(TestPortal.portal.now - minutesAgo * 60).atZone(ZoneId.systemDefault()).toLocalDate()

    private fun openPicker(): PeriodPickerDialogFragment {
        activity.findViewById<View>(R.id.past_alerts_current_period).performClick()
        // The fragment is looked up by tag, and its view must be laid out before its fields are
        // clicked.
        waitFor { activity.supportFragmentManager.findFragmentByTag("period_picker_dialog")?.view?.isLaidOut == true }
        return activity.supportFragmentManager.findFragmentByTag("period_picker_dialog") as PeriodPickerDialogFragment
    }

    private fun pickPeriod(start: LocalDate, end: LocalDate): PeriodPickerDialogFragment {
        val picker = openPicker()
        for ((field, date) in listOf(R.id.ppicker_from to start, R.id.ppicker_to to end)) {
            // The current latest dialog is captured so the wait sees a newly opened
            // DatePickerDialog.
            val before = ShadowDialog.getLatestDialog()
            picker.requireView().findViewById<View>(field).performClick()
            waitFor { ShadowDialog.getLatestDialog().let { it is DatePickerDialog && it !== before } }
            (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
                // Months passed to DatePickerDialog count from 0.
                updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
                getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            }
            waitFor { true }
        }
        // Save applies the chosen period. If the period is invalid, the dialog stays open.
        picker.requireView().findViewById<View>(R.id.ppicker_btn_save).performClick()
        waitFor { true }
        return picker
    }

    @Test
    fun theAlertsOfTheLastWeekShowNewestFirstUnderDayHeaders() {
        // Alerts are newest first. The header count must equal the number of distinct days among
        // alerts 90, 1500 and 4400 minutes old. For example, at noon these fall today, yesterday
        // and three days ago, which gives 3 headers.
        assertEquals(listOf(activity.getString(R.string.alert_text_checkgps_movement), "Entered the depot zone", "Speed over 90 km/h"), descriptions())
        val headers = rows().filter { it.findViewById<TextView>(R.id.pa_item_descr) == null }.size
        assertEquals(listOf(90L, 1500L, 4400L).map { day(it) }.distinct().size, headers)
    }

    @Test
    fun anEarlierPeriodShowsOnlyItsAlerts() {
        val today = LocalDate.now()
        // The period from 12 to 8 days ago holds one movement alert, so two rows show: one header
        // and that alert.
        pickPeriod(today.minusDays(12), today.minusDays(8))
        waitFor { descriptions() == listOf(activity.getString(R.string.alert_text_checkgps_movement)) && rows().size == 2 }
    }

    @Test
    fun theWeekPresetsFollowAWeekThatStartsOnSunday() {
        val locale = Locale.getDefault()
        // The US locale makes weeks start on Sunday. The previous locale is restored in finally
        // for later tests.
        Locale.setDefault(Locale.US)
        try {
            val picker = openPicker()
            fun shown(preset: Int) = picker.requireView().run {
                findViewById<View>(preset).performClick()
                waitFor { true }
                listOf(R.id.ppicker_from, R.id.ppicker_to).map { LocalDate.parse(findViewById<TextView>(it).text, DateTimeFormatter.ofPattern("dd.MM.yyyy")) }
            }
            val today = LocalDate.now()
            // dayOfWeek.value runs from 1 for Monday to 7 for Sunday, and % 7 turns Sunday into 0.
            // For example, a Wednesday has value 3, so subtracting 3 days gives the Sunday before
            // it.
            val sunday = today.minusDays(today.dayOfWeek.value % 7L)
            assertEquals(listOf(sunday, today), shown(R.id.ppicker_radio_this_week))
            // Last week runs from the previous Sunday to the Saturday before this Sunday.
            assertEquals(listOf(sunday.minusWeeks(1), sunday.minusDays(1)), shown(R.id.ppicker_radio_last_week))
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun aStartAfterTheEndIsRefused() {
        val today = LocalDate.now()
        // The picker shows an error toast and stays open, and the list keeps its three alerts.
        val picker = pickPeriod(today, today.minusDays(2))
        assertEquals(activity.getString(R.string.error_start_later_than_end), ShadowToast.getTextOfLatestToast())
        assertTrue(picker.dialog!!.isShowing)
        assertEquals(3, descriptions().size)
    }

    @Test
    fun tappingARowOpensItsDetails() {
        // Tapping an alert row opens a dialog with its description, titled with the car's
        // registration number.
        rows().first { it.findViewById<TextView>(R.id.pa_item_descr)?.text == "Speed over 90 km/h" }.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Speed over 90 km/h", dialog.findViewById<TextView>(R.id.past_alert_detail_description).text)
        assertEquals("AB-2001", (dialog as androidx.appcompat.app.AlertDialog).findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text)
    }
}
