/*
 * Robolectric tests for signing in and out through InitActivity and MainActivity. Each test starts
 * signed out, because the @Before step logs out through RepositoryManager and waits for that to
 * finish. The tests fill the login form, then inspect the activity that would be started and the
 * values kept in Prefs. One test reads Prefs' private SharedPreferences by reflection to check
 * that the password is kept encrypted. Others cover failed logins, logout, and a failing start
 * that offers retry or the login form.
 */
package lv.caldevan

import android.app.Activity
import android.content.SharedPreferences
import android.view.View
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import lv.caldevan.TestPortal.waitFor
import lv.caldevan.checkgps.views.MainActivity
import lv.caldevan.checkgps.views.R
import lv.caldevan.checkgps.views.init.InitActivity
import lv.caldevan.core.prefs.Prefs
import lv.caldevan.repositories.RepositoryManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val portal = TestPortal.portal
    /**
     * This is a getter, so each use asks RepositoryManager for its instance again.
     */
    private val repositories get() = RepositoryManager.getInstance(RuntimeEnvironment.getApplication())

    @Before
    fun signedOut() {
        // blockingAwait holds the test until logout completes, so no earlier session leaks into
        // the next test.
        repositories.logout().blockingAwait()
    }

    private fun startAtLoginForm(): InitActivity {
        val activity = Robolectric.buildActivity(InitActivity::class.java).setup().get()
        // The username field exists only once InitActivity has moved on to the login form.
        waitFor { activity.findViewById<TextView>(R.id.login_username) != null }
        return activity
    }

    private fun InitActivity.logIn(user: String, password: String) {
        findViewById<TextInputEditText>(R.id.login_username).setText(user)
        findViewById<TextInputEditText>(R.id.login_password).setText(password)
        findViewById<TextView>(R.id.login_button).performClick()
    }

    /**
     * peek leaves the started intent in place and gives null when nothing was started.
     */
    private fun Activity.started() = shadowOf(this).peekNextStartedActivity()?.component?.className

    @Test
    fun loggingInReachesTheMainScreen() {
        val activity = startAtLoginForm()
        activity.logIn("demo", "demo123")
        waitFor { activity.started() == MainActivity::class.java.name }
        // A successful login stores the username it used.
        assertEquals("demo", Prefs.getInstance(activity).lastUsername)
        // the password is stored encrypted; one that an earlier version stored in plain text is read and encrypted
        // (the process-wide Prefs keeps the preferences of the context that made it, so they are read through it)
        val stored = Prefs::class.java.getDeclaredField("prefs").apply { isAccessible = true }.get(Prefs.getInstance(activity)) as SharedPreferences
        // The stored text must not contain the plain password, yet reading lastPassword still
        // returns it.
        assertFalse("demo123" in stored.getString("key_password", null)!!)
        assertEquals("demo123", Prefs.getInstance(activity).lastPassword)
        // commit writes synchronously, so the read below sees the plain value.
        stored.edit().putString("key_password", "plain123").commit()
        // Reading a plain value returns it as it is and stores it encrypted in its place. The
        // check below and the second read prove both.
        assertEquals("plain123", Prefs.getInstance(activity).lastPassword)
        assertFalse("plain123" in stored.getString("key_password", null)!!)
        assertEquals("plain123", Prefs.getInstance(activity).lastPassword)
    }

    @Test
    fun failedLoginsShowTheirMessageAndStay() {
        val activity = startAtLoginForm()
        val error = { activity.findViewById<TextView>(R.id.login_error).text.toString() }
        activity.logIn("demo", "wrong")
        // A wrong password shows the bad-credentials message.
        waitFor { error() == activity.getString(R.string.login_error_bad_creds) }
        activity.logIn("olduser", "old123")
        // olduser gets the expired-password message instead.
        waitFor { error() == activity.getString(R.string.login_error_expired_pass) }
        activity.logIn("", "")
        // Empty fields also show the bad-credentials message.
        waitFor { error() == activity.getString(R.string.login_error_bad_creds) }
        // None of the three attempts started any activity.
        assertNull(activity.started())
    }

    @Test
    fun logoutReturnsToTheLoginFormAndClearsTheUser() {
        // This signs in through the repository directly, so MainActivity opens without the form.
        repositories.login("demo", "demo123").blockingAwait()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<androidx.appcompat.widget.Toolbar>(R.id.overview_toolbar).menu
            .performIdentifierAction(R.id.menu_overview_logout, 0)
        waitFor { main.started() == InitActivity::class.java.name }
        // Logout clears the stored username.
        assertNull(Prefs.getInstance(main).lastUsername)
        // Reaching the login form again is the final check, through the wait inside
        // startAtLoginForm.
        startAtLoginForm()
    }

    @Test
    fun aFailedStartOffersRetryAndToLoginWhichOpensTheLoginFormWithTheUserCleared() {
        repositories.login("demo", "demo123").blockingAwait()
        // While the portal fails, InitActivity cannot start the session and shows both the retry
        // and to-login buttons.
        portal.failing = true
        // The try/finally resets failing even if a wait fails, so later tests reach a working
        // portal.
        try {
            val activity = Robolectric.buildActivity(InitActivity::class.java).setup().get()
            val retry = activity.findViewById<View>(R.id.init_retry)
            val toLogin = activity.findViewById<View>(R.id.init_to_login)
            waitFor { retry.visibility == View.VISIBLE && toLogin.visibility == View.VISIBLE }
            toLogin.performClick()
            waitFor { activity.findViewById<TextView>(R.id.login_username) != null }
            // Choosing the login form after the failure also clears the stored user.
            assertNull(Prefs.getInstance(activity).lastUsername)
        } finally {
            portal.failing = false
        }
    }
}
