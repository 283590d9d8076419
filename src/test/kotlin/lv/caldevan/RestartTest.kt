package lv.caldevan

import lv.caldevan.TestPortal.waitFor
import lv.caldevan.checkgps.views.MainActivity
import lv.caldevan.checkgps.views.init.InitActivity
import lv.caldevan.core.prefs.Prefs
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RestartTest {
    @Test
    fun storedCredentialsWithoutASessionLogInAgainAndReachTheMainScreen() {
        // Counts earlier sign-in requests first, because the lazily started portal, and its
        // request log, is shared by every test in the JVM.
        val before = TestPortal.portal.requests.count { "authorising=1" in it }
        Prefs.getInstance(RuntimeEnvironment.getApplication()).apply {
            lastUsername = "demo"
            lastPassword = "demo123"
        }
        val activity = Robolectric.buildActivity(InitActivity::class.java).setup().get()
        waitFor { shadowOf(activity).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name }
        // Exactly one new sign-in request must arrive.
        waitFor { TestPortal.portal.requests.count { "authorising=1" in it } == before + 1 }
    }
}
