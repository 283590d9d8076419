package lv.caldevan

import android.os.Looper
import android.view.View
import android.widget.TextView
import io.reactivex.plugins.RxJavaPlugins
import java.util.Collections
import lv.caldevan.checkgps.views.MainActivity
import lv.caldevan.checkgps.views.R
import lv.caldevan.repositories.RepositoryManager
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import portal.PortalStandIn

/**
 * The portal stand-in that the app under test talks to; started once per test JVM, before the app's
 * HttpApi reads the "checkgps.portal" setting. Also installs the Keystore stand-in that Prefs keeps
 * the password's key in.
 */
object TestPortal {
    /**
     * Runs on the first use of TestPortal, so any test that uses it has the Keystore provider
     * before Prefs needs a key.
     */
    init {
        keystore.AndroidKeyStoreStandIn.install()
    }

    val portal: PortalStandIn by lazy {
        // Lazy, so the portal starts once per JVM and the property is set before the URL is handed
        // out.
        PortalStandIn().start().also { System.setProperty("checkgps.portal", it.url) }
    }

    /** Runs the main looper while the app's background work goes on, until condition holds or 20 s pass. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            // Due tasks run first, so the condition sees their results; the sleep lets background
            // threads move on.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        // Checked once more after the deadline so a late success still passes; otherwise the test
        // fails with this message.
        assertTrue("condition not met in time", condition())
    }

    /** Runs block while RxJava's global handler collects the errors that no subscriber took, and returns them. */
    fun unhandledRxErrors(block: () -> Unit): List<Throwable> {
        // Synchronized because Rx may report errors from its own threads.
        val errors = Collections.synchronizedList(mutableListOf<Throwable>())
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        // Reset in finally so later tests get Rx's default handling even when block throws.
        try { block() } finally { RxJavaPlugins.setErrorHandler(null) }
        return errors
    }

    /** Runs the main looper for a while, long enough for a request to the portal to end. */
    fun runFor(millis: Long) {
        val end = System.currentTimeMillis() + millis
        // Goes through waitFor so the main looper keeps running while the time passes.
        waitFor { System.currentTimeMillis() > end }
    }

    /** Signs in as the demo user, starts MainActivity aimed at a car and taps a detail button once the car shows. */
    fun openFromOverview(regNo: String, name: String, button: Int): MainActivity {
        portal
        val app = RuntimeEnvironment.getApplication()
        RepositoryManager.getInstance(app).login("demo", "demo123").blockingAwait()
        val activity = Robolectric.buildActivity(MainActivity::class.java, MainActivity.prepareTargetedIntent(app, regNo)).setup().get()
        waitFor { activity.findViewById<TextView>(R.id.overview_details_title).text == name }
        activity.findViewById<View>(button).performClick()
        return activity
    }
}
