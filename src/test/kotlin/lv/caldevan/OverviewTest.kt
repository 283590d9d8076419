/*
 * Robolectric tests for the overview screen of MainActivity. Before each test, the portal's
 * failure flag is cleared and the demo user is logged in. The tests check that the four devices
 * appear both in the list and as map markers. They also cover selection through list rows, marker
 * taps and targeted intents, and leaving mid-load to the alerts screen. A last test checks that a
 * failing refresh shows the server-issue snackbar, which clears once a refresh succeeds.
 */
package lv.caldevan

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import lv.caldevan.TestPortal.waitFor
import lv.caldevan.checkgps.views.MainActivity
import lv.caldevan.checkgps.views.R
import lv.caldevan.repositories.RepositoryManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class OverviewTest {
    private val portal = TestPortal.portal

    @Before
    fun signIn() {
        // This is cleared in case an earlier test left the shared portal failing.
        portal.failing = false
        RepositoryManager.getInstance(RuntimeEnvironment.getApplication()).login("demo", "demo123").blockingAwait()
    }

    /**
     * The default is a plain intent. Tests that need a preselected car pass an intent made by
     * prepareTargetedIntent.
     */
    private fun start(intent: Intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    private fun MainActivity.list() = findViewById<RecyclerView>(R.id.overview_devices_list)
    private fun MainActivity.map() = findViewById<MapView>(R.id.overview_map).map
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheDevicesInTheListAndOnTheMap() {
        val activity = start()
        // The adapter can report four items before the rows are laid out, which is why the later
        // wait checks childCount.
        waitFor { activity.list().adapter?.itemCount == 4 && activity.map().markers.size == 4 }
        // The marker positions are compared as a set because the test does not depend on marker
        // order.
        assertEquals(setOf(LatLng(56.9496, 24.1052), LatLng(57.0311, 24.0712), LatLng(56.9677, 24.1056), LatLng(56.5047, 21.0108)),
            activity.map().markers.map { it.options.position }.toSet())
        waitFor { activity.list().childCount == 4 }
        val names = (0 until 4).map { activity.list().getChildAt(it).findViewById<TextView>(R.id.device_item_title).text.toString() }
        assertEquals(setOf("Blue van", "Boat", "Truck 1", "Truck 2"), names.toSet())
    }

    @Test
    fun selectingADeviceFillsTheDetails() {
        val activity = start()
        waitFor { activity.list().childCount == 4 }
        // The row is found by its title, because the list order is not checked.
        val row = (0 until 4).map { activity.list().getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.device_item_title).text == "Blue van" }
        row.performClick()
        waitFor { activity.text(R.id.overview_details_title) == "Blue van" }
        assertEquals("21.5 °C", activity.text(R.id.overview_details_temperature_val))
        assertEquals("3.90 V", activity.text(R.id.overview_details_voltage_val))
        // a marker tap selects its device, a map tap deselects
        val map = activity.map()
        // The marker at this position belongs to Truck 1, and tapping it switches the details to
        // that car.
        map.markerClickListener!!.onMarkerClick(map.markers.first { it.options.position == LatLng(56.9677, 24.1056) })
        waitFor { activity.text(R.id.overview_details_title) == "Truck 1" }
        // A tap anywhere on the map clears the selection, leaving an empty title.
        map.mapClickListener!!.onMapClick(LatLng(0.0, 0.0))
        waitFor { activity.text(R.id.overview_details_title) == "" }
    }

    @Test
    fun leavingBeforeTheSettingsLoadStaysOnTheScreenChosen() {
        val activity = start(MainActivity.prepareTargetedIntent(RuntimeEnvironment.getApplication(), "CG-101"))
        waitFor { activity.text(R.id.overview_details_title) == "Blue van" }
        assertEquals(emptyList<Throwable>(), TestPortal.unhandledRxErrors {
            // Settings is tapped, then alerts is chosen before the settings screen loads.
            // runFor(2000) lets loading finish, after which the alerts list must still be the
            // screen shown.
            activity.findViewById<View>(R.id.overview_btn_device_settings).performClick()
            activity.findViewById<Toolbar>(R.id.overview_toolbar).menu.performIdentifierAction(R.id.menu_overview_alerts, 0)
            TestPortal.runFor(2000)
        })
        assertNotNull(activity.findViewById<View>(R.id.past_alerts_list))
    }

    @Test
    fun aTargetedIntentSelectsThatCar() {
        // The lowercase ab-2002 still selects Truck 2, so matching the registration number ignores
        // case.
        val activity = start(MainActivity.prepareTargetedIntent(RuntimeEnvironment.getApplication(), "ab-2002"))
        waitFor { activity.text(R.id.overview_details_title) == "Truck 2" }
    }

    @Test
    fun refreshReloadsAndServerTroubleShowsTheSnackbar() {
        val activity = start()
        waitFor { activity.list().adapter?.itemCount == 4 }
        // This counts position reloads, so the check below proves one refresh sends one request.
        val reloads = { portal.requests.count { "action=getposition" in it } }
        val before = reloads()
        fun snackbar() = activity.findViewById<CoordinatorLayout>(R.id.main_coordinator)
            .findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
        portal.failing = true
        activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.overview_toolbar).menu.performIdentifierAction(R.id.menu_overview_refresh, 0)
        waitFor { snackbar() == activity.getString(R.string.user_messaging_server_issue) }
        // A failing refresh still makes exactly one request before showing the snackbar.
        assertEquals(before + 1, reloads())
        portal.failing = false
        activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.overview_toolbar).menu.performIdentifierAction(R.id.menu_overview_refresh, 0)
        waitFor { snackbar() == null }
    }
}
