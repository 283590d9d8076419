/*
 * Robolectric tests of a car's advanced history screen, opened from the overview against the test
 * portal. They check the texts shown for the period's drives and stops and the GPX export's track
 * points. They also check the export's offer to share the file, and that a period with too few
 * points refuses the export. exportGpxTo answers the export's create-document request with a
 * temporary file, so the test can read what was written.
 */
package lv.caldevan

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import lv.caldevan.TestPortal.waitFor
import lv.caldevan.checkgps.views.MainActivity
import lv.caldevan.checkgps.views.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AdvancedHistoryTest {
    /** Opens the advanced history of a car from the overview's history button. */
    private fun open(regNo: String, name: String, parts: Int): MainActivity {
        val activity = TestPortal.openFromOverview(regNo, name, R.id.overview_btn_device_device_history)
        // Waits until the list holds the expected number of route parts, so each test starts after
        // the history has loaded.
        waitFor { activity.findViewById<RecyclerView>(R.id.history_list)?.adapter?.itemCount == parts }
        return activity
    }

    private fun MainActivity.exportGpxTo(file: File) {
        findViewById<Toolbar>(R.id.history_toolbar).menu.performIdentifierAction(R.id.menu_history_gpx, 0)
        // The menu action asks for a document to create. Answering with RESULT_OK and a file Uri
        // gives the export that file as its target.
        val request = shadowOf(this).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.action)
        shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun listsTheDrivesAndStopsOfThePeriod() {
        val activity = open("AB-2001", "Truck 1", 4)
        val list = activity.findViewById<RecyclerView>(R.id.history_list)
        val lines = (0 until 4).map { i ->
            list.scrollToPosition(i)
            // A holder exists only after scrolling has bound the item at position i.
            waitFor { list.findViewHolderForAdapterPosition(i) != null }
            // Stop and drive items use different line views. mapNotNull keeps the two lines that
            // the bound item actually has.
            listOf(R.id.history_route_part_stopping_first_line, R.id.history_route_part_drive_first_line,
                R.id.history_route_part_stopping_second_line, R.id.history_route_part_drive_second_line)
                .mapNotNull { list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(it)?.text?.toString() }
        }
        // Four parts in order, each read as its first line and then its second: stop, drive,
        // drive, stop.
        assertEquals(listOf(listOf("Depot", "1 h"), listOf("Driven 12.5 km", "30 min"), listOf("Driven 7.3 km", "15 min"),
            listOf("Market street 5, Riga", "1 h 55 min")), lines)
    }

    @Test
    fun exportWritesEveryPathPointInOrderAndOffersToShareIt() {
        val activity = open("AB-2001", "Truck 1", 4)
        val file = File.createTempFile("track", ".gpx")
        activity.exportGpxTo(file)
        // Waits for the closing tag, so the file is read only after the export has finished
        // writing it.
        waitFor { file.readText().endsWith("</gpx>") }
        val points = Regex("<trkpt lat=\"([0-9.]+)\" lon=\"([0-9.]+)\">").findAll(file.readText()).map { it.groupValues[1] + "," + it.groupValues[2] }.toList()
        assertEquals(listOf("56.95,24.08", "56.955,24.09", "56.96,24.1", "56.9677,24.1056"), points)
        // After writing, a snackbar offers to share the file. Its action starts a chooser whose
        // EXTRA_INTENT is the send intent.
        waitFor { activity.findViewById<View>(com.google.android.material.R.id.snackbar_action) != null }
        activity.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(Uri.fromFile(file), share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun aPeriodWithOnePointRefusesTheExport() {
        // This car's history is expected to show no route parts, so the wait is for an empty list.
        val activity = open("AB-2002", "Truck 2", 0)
        val file = File.createTempFile("track", ".gpx")
        activity.exportGpxTo(file)
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.history_gpx_err_no_points) }
    }
}
