package lv.caldevan

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import portal.PortalStandIn

/**
 * The portal stand-in that the app under test talks to; started once per test JVM, before the app's
 * HttpApi reads the "checkgps.portal" setting.
 */
object TestPortal {
    val portal: PortalStandIn by lazy {
        PortalStandIn().start().also { System.setProperty("checkgps.portal", it.url) }
    }

    /** Runs the main looper while the app's background work goes on, until condition holds or 20 s pass. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        assertTrue("condition not met in time", condition())
    }
}
