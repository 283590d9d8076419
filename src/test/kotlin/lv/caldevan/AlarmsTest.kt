/*
 * Robolectric tests of a car's alarm rules, opened from the overview against the test portal. One
 * test checks how two existing rules are shown, that one rule's type cannot be opened, and that a
 * second movement alarm is refused. The other test adds, edits and deletes a movement alarm, and
 * checks what the portal stored after each step. portalAlarms blocks on the alarms service
 * directly, so its result reflects the portal's data rather than the screen.
 */
package lv.caldevan

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.switchmaterial.SwitchMaterial
import lv.caldevan.TestPortal.waitFor
import lv.caldevan.checkgps.viewmodels.SelectedTime
import lv.caldevan.checkgps.views.MainActivity
import lv.caldevan.checkgps.views.R
import lv.caldevan.checkgps.views.alarmconfig.AddAlarmConfigFragment
import lv.caldevan.networking.HttpApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AlarmsTest {
    private lateinit var activity: MainActivity

    /** Opens the alarm rules of a car from the overview's alarm button. */
    private fun open(regNo: String, name: String, rules: Int) {
        activity = TestPortal.openFromOverview(regNo, name, R.id.overview_btn_device_alarms)
        // Both counts must match because rule(i) reads laid-out child views, and the adapter can
        // hold the rules before they are laid out.
        waitFor { list()?.childCount == rules && list()?.adapter?.itemCount == rules }
    }

    private fun list() = activity.findViewById<RecyclerView>(R.id.alarms_config_list)
    private fun rule(i: Int) = list()!!.getChildAt(i)
    /**
     * Keeps only the alarms whose reg numbers include this car.
     */
    private fun portalAlarms(regNo: String) = HttpApi.getInstance(activity).alarmsService.getAlarms().blockingGet().filter { regNo in it.regNumbers }

    private fun addMovementAlarm() {
        activity.findViewById<View>(R.id.alarm_config_exp_fab).performClick()
        waitFor { activity.findViewById<View>(R.id.alarms_config_fab_opt_movement).isShown }
        activity.findViewById<View>(R.id.alarms_config_fab_opt_movement).performClick()
    }

    @Test
    fun listsTheRulesOfTheCar() {
        open("CG-101", "Blue van", 2)
        assertEquals(activity.getString(R.string.alarms_config_type_movement), rule(0).findViewById<TextView>(R.id.item_ca_type).text)
        assertEquals(View.VISIBLE, rule(0).findViewById<View>(R.id.item_ca_is_loud).visibility)
        assertEquals(View.INVISIBLE, rule(1).findViewById<View>(R.id.item_ca_is_loud).visibility)
        rule(1).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.alarms_config_error_type_not_supported) }
        // Rule 0 of this car is already a movement alarm, so adding another is refused with a
        // toast.
        addMovementAlarm()
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.alarms_config_another_movement_alarm_exists) }
    }

    @Test
    fun aMovementAlarmIsAddedEditedAndDeletedOnThePortal() {
        open("CG-102", "Boat", 0)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.alarms_config_no_alarms).visibility)
        addMovementAlarm()
        waitFor { activity.findViewById<View>(R.id.add_alarm_save_fab) != null }
        // Reaches the form through the nav host's primary fragment, so the times can be set on its
        // view model without driving the time pickers.
        val form = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment as AddAlarmConfigFragment
        form.viewModel.selectedTimeStart.onNext(SelectedTime(7, 30))
        form.viewModel.selectedTimeEnd.onNext(SelectedTime(19, 0))
        activity.findViewById<SwitchMaterial>(R.id.add_alarm_notif_type_switch).isChecked = true
        activity.findViewById<View>(R.id.add_alarm_save_fab).performClick()
        waitFor { list()?.childCount == 1 }
        val added = portalAlarms("CG-102").single()
        // The times are stored as seconds of the day: 7:30 gives 7 × 3600 + 30 × 60 = 27000, and
        // 19:00 gives 19 × 3600 = 68400.
        assertEquals(listOf("checkgps_movement", 27000, 68400, true), listOf(added.event, added.workingFrom, added.workingTo, added.loudFcm))

        rule(0).performClick()
        // Reopening the rule fills the form from the stored alarm, so the start button shows the
        // 07:30 saved before.
        waitFor { activity.findViewById<TextView>(R.id.add_alarm_timeframe_start_btn)?.text == "07:30" }
        assertTrue(activity.findViewById<SwitchMaterial>(R.id.add_alarm_notif_type_switch).isChecked)
        activity.findViewById<SwitchMaterial>(R.id.add_alarm_notif_type_switch).isChecked = false
        activity.findViewById<View>(R.id.add_alarm_save_fab).performClick()
        waitFor { list()?.childCount == 1 }
        assertEquals(false, portalAlarms("CG-102").single().loudFcm)

        rule(0).performClick()
        waitFor { activity.findViewById<View>(R.id.alarm_form_delete_btn)?.isShown == true }
        // Deleting asks for confirmation, and the dialog's positive button confirms it.
        activity.findViewById<View>(R.id.alarm_form_delete_btn).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { list()?.adapter?.itemCount == 0 }
        // The portal holds no alarm for the car after the delete.
        assertEquals(0, portalAlarms("CG-102").size)
    }
}
