/*
 * Robolectric tests for the device settings screen, which is reached from the overview's settings
 * button through TestPortal.openFromOverview. Each test opens one car's form, changes it, and
 * triggers saves. It then checks the toast and the save_checkgps_config requests that the shared
 * portal has logged. Call open before saves(): open records how many save requests were already
 * logged, so later counts see only the current test's saves. The turn-off tests also check that a
 * failing portal, or leaving mid-save, raises no unhandled Rx error.
 */
package lv.caldevan

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import lv.caldevan.TestPortal.waitFor
import lv.caldevan.checkgps.views.MainActivity
import lv.caldevan.checkgps.views.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DeviceConfigTest {
    private val portal = TestPortal.portal
    private lateinit var activity: MainActivity

    /** Opens the settings of a car from the overview's settings button. */
    private fun open(regNo: String, name: String) {
        // This is taken before the screen opens, so saves() drops earlier requests. For example,
        // with 5 saves already logged, drop(5) leaves only the saves made from here on.
        savesBefore = saves().size
        activity = TestPortal.openFromOverview(regNo, name, R.id.overview_btn_device_settings)
        // The name input shows the car's name only once its settings have loaded, so this wait
        // marks the form as filled.
        waitFor { activity.findViewById<TextInputEditText>(R.id.config_name_input)?.text.toString() == name }
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    /**
     * This is set by open and read by saves(). It is per test instance, while the portal's request
     * log is shared.
     */
    private var savesBefore = 0
    /**
     * This matches any logged request whose text contains the action name, then skips the ones
     * counted before open.
     */
    private fun saves() = portal.requests.filter { "save_checkgps_config" in it }.drop(savesBefore)

    private fun save() {
        activity.findViewById<View>(R.id.config_save_fab).performClick()
        // This returns once any toast exists. Callers then compare its text with the success or
        // error string.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
    }

    @Test
    fun theFormShowsTheDeviceSettingsAndSavesThemAll() {
        open("CG-101", "Blue van")
        // The save below sends 3600 and 600 for these two periods unchanged, and the form shows
        // them as 1h and 10min.
        waitFor { text(R.id.config_conn_period_val) == "1h" && text(R.id.config_accel_conn_period_val) == "10min" }
        assertEquals(activity.getString(R.string.config_statu_on), text(R.id.config_device_status))
        assertTrue(activity.findViewById<SwitchMaterial>(R.id.config_more_freq_on_movement).isChecked)
        // For this car's loaded settings, the connection time row stays hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.config_connection_time_container).visibility)
        // The info icon opens a dialog whose message explains the only-GPS option. It is dismissed
        // so it does not count as the latest dialog later.
        activity.findViewById<View>(R.id.config_info_icon_only_gps).performClick()
        assertEquals(activity.getString(R.string.config_info_only_gps),
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text)
        ShadowDialog.getLatestDialog().dismiss()

        activity.findViewById<TextInputEditText>(R.id.config_name_input).setText("Van A")
        // Turning this on is what makes the request carry use_only_gps_positions=1.
        activity.findViewById<SwitchMaterial>(R.id.config_only_gps).isChecked = true
        save()
        assertEquals(activity.getString(R.string.config_save_success), ShadowToast.getTextOfLatestToast())
        // single() fails on zero saves or on two or more, so one tap must send exactly one
        // request.
        val sent = saves().single()
        // Values arrive URL-encoded, with a space as %20 and a colon as %3A. Fields the test did
        // not touch are resent as they were loaded.
        listOf("device_name=Van%20A", "use_only_gps_positions=1", "user_sleep_time_value=3600", "user_sync_wake_minutes=08%3A00",
            "user_accelerometer_wakeup=1", "user_1st_accelerometer_wakeup=0", "accelerometer_sleep_time_value=600",
            "accelerometer_wakeup_setting=default").forEach { assertTrue("$it in $sent", it in sent) }
    }

    @Test
    fun aBlankNameIsRefused() {
        open("CG-102", "Boat")
        // A name made only of a space counts as blank. The error toast is shown and no request is
        // sent.
        activity.findViewById<TextInputEditText>(R.id.config_name_input).setText(" ")
        save()
        assertEquals(activity.getString(R.string.config_error_save), ShadowToast.getTextOfLatestToast())
        // Zero saves here proves the check runs before any request is made.
        assertEquals(0, saves().size)
    }

    @Test
    fun turningOffAsksThenShowsTheNoticeWhichCanBeCancelled() {
        open("CG-102", "Boat")
        // The turn-off button becomes visible only after the car's settings have loaded, so
        // clicking earlier would hit nothing.
        waitFor { activity.findViewById<View>(R.id.config_device_turnoff).visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.config_device_turnoff).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the dialog sends a save and then shows the turning-off notice.
        waitFor { activity.findViewById<View>(R.id.config_turning_off_notice).visibility == View.VISIBLE }
        // The save from confirming ends with button value 3 for car id 102, the id the portal uses
        // for CG-102.
        assertTrue(saves().single().endsWith("user_button_config_value=3&vcar_id=102"))
        activity.findViewById<View>(R.id.config_cancel_power_off_btn).performClick()
        waitFor { activity.findViewById<View>(R.id.config_turning_off_notice).visibility == View.GONE }
        // Cancelling adds a second save with button value 1, so the newest one is checked with
        // last().
        assertTrue(saves().last().endsWith("user_button_config_value=1&vcar_id=102"))
    }

    @Test
    fun aFailedTurnOffAndLeavingWhileASaveRunsRaiseNoUnhandledError() {
        open("CG-102", "Boat")
        waitFor { activity.findViewById<View>(R.id.config_device_turnoff).visibility == View.VISIBLE }
        // unhandledRxErrors returns the Rx errors raised while its block runs. An empty list means
        // the failure was handled.
        assertEquals(emptyList<Throwable>(), TestPortal.unhandledRxErrors {
            // failing is reset in finally, so the next open and later tests reach a working portal
            // even if a step here throws.
            portal.failing = true
            try {
                activity.findViewById<View>(R.id.config_device_turnoff).performClick()
                (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
                // The repository's log line shows that the failed turn-off reached its error
                // handling.
                waitFor { ShadowLog.getLogsForTag("DevicesRepository").any { it.msg == "failed turning off device" } }
                // This gives extra time for any late error from the failed request to surface
                // inside the block.
                TestPortal.runFor(300)
            } finally {
                portal.failing = false
            }
        })
        // This reopens the screen for a different car, AB-2001.
        open("AB-2001", "Truck 1")
        assertEquals(emptyList<Throwable>(), TestPortal.unhandledRxErrors {
            // The save is started and the screen is left at once. runFor(2000) lets the request
            // finish after the form is gone.
            activity.findViewById<View>(R.id.config_save_fab).performClick()
            activity.onBackPressedDispatcher.onBackPressed()
            TestPortal.runFor(2000)
        })
        // Going back lands on the overview, whose details title must exist.
        assertNotNull(activity.findViewById<View>(R.id.overview_details_title))
    }

    @Test
    fun basicSettingsRenameAnotherDevice() {
        open("AB-2001", "Truck 1")
        activity.findViewById<TextInputEditText>(R.id.config_name_input).setText("Truck One")
        save()
        assertEquals(activity.getString(R.string.config_save_success), ShadowToast.getTextOfLatestToast())
        // Here the request ends with the car id 201 and the encoded new name, with no other
        // settings after them.
        assertTrue(saves().single().endsWith("vcar_id=201&device_name=Truck%20One"))
    }
}
