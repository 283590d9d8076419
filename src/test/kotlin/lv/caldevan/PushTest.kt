/*
 * Robolectric tests for push handling: FcmListenerService messages, token registration with the
 * portal, and the full-screen CallActivity. Each test logs in first, and service() creates a fresh
 * service instance per use. call() starts CallActivity over a locked keyguard with the
 * choreographer paused, and keeps its controller so a test can destroy it. Because frames then
 * come only from the looper clock, framesUntil advances the main looper in small steps until a
 * condition holds. The theft tests check that the action saves the shortest connection interval
 * and opens the map, or shows an error when no car is given.
 */
package lv.caldevan

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import lv.caldevan.TestPortal.waitFor
import lv.caldevan.checkgps.views.CALL_NOTIFICATION_ID
import lv.caldevan.checkgps.views.DEFAULT_NOTIFICATION_ID
import lv.caldevan.checkgps.views.FcmListenerService
import lv.caldevan.checkgps.views.MainActivity
import lv.caldevan.checkgps.views.R
import lv.caldevan.checkgps.views.alerts.CallActivity
import lv.caldevan.core.prefs.Prefs
import lv.caldevan.networking.HttpApi
import lv.caldevan.repositories.RepositoryManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val portal = TestPortal.portal
    private val app get() = RuntimeEnvironment.getApplication()
    private val notifications get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * create() runs the service's onCreate before the test calls its handlers.
     */
    private fun service() = Robolectric.buildService(FcmListenerService::class.java).create().get()

    @Before
    fun signIn() {
        RepositoryManager.getInstance(app).login("demo", "demo123").blockingAwait()
    }

    @Test
    fun anEmergencyMessageShowsTheFullScreenCall() {
        // An emergency message posts the call notification. Its full-screen intent opens
        // CallActivity with the message and registration number.
        service().onMessageReceived(RemoteMessage("sender", mapOf("is_emergency" to "true", "message" to "Blue van moves", "reg_no" to "CG-101", "type" to "checkgps_movement")))
        val call = shadowOf(notifications).getNotification(CALL_NOTIFICATION_ID)
        assertEquals("alerts_calls", call.channelId)
        // The mask requires both flags while ignoring any others; for example, flags that also
        // include FLAG_NO_CLEAR still pass.
        val keep = Notification.FLAG_ONGOING_EVENT or Notification.FLAG_INSISTENT
        assertEquals(keep, call.flags and keep)
        // The channel the notification names must already exist on the manager.
        assertNotNull(notifications.getNotificationChannel(call.channelId))
        val intent = shadowOf(call.fullScreenIntent).savedIntent
        assertEquals(CallActivity::class.java.name, intent.component?.className)
        assertEquals(listOf("Blue van moves", "CG-101"), listOf(intent.getStringExtra("message"), intent.getStringExtra("reg_no")))
    }

    @Test
    fun otherMessagesShowTheirNotificationOrAreOnlyLogged() {
        // A data message that has neither an emergency flag nor a notification part posts no
        // default notification.
        service().onMessageReceived(RemoteMessage("sender", mapOf("x" to "1")))
        assertNull(shadowOf(notifications).getNotification(DEFAULT_NOTIFICATION_ID))
        // A message with a notification part is shown under its title, and tapping it opens
        // MainActivity.
        service().onMessageReceived(RemoteMessage("sender", mapOf(), RemoteMessage.Notification("News", "Portal update", null)))
        val shown = shadowOf(notifications).getNotification(DEFAULT_NOTIFICATION_ID)
        assertEquals("News", shadowOf(shown).contentTitle)
        assertNotNull(notifications.getNotificationChannel(shown.channelId))
        assertEquals(MainActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component?.className)
    }

    @Test
    fun tokensReachThePortal() {
        service().onNewToken("token-new")
        // A new token also subscribes the install to both topics.
        assertTrue(FirebaseMessaging.getInstance().topics.containsAll(listOf("global", "alerts_calls")))
        val uuid = Prefs.getInstance(app).uuid
        // The portal maps each token to this install's uuid and the app name. fcmTokenSent turns
        // true once that has gone through.
        waitFor { portal.tokens["token-new"] == (uuid to "CheckGPS") && Prefs.getInstance(app).fcmTokenSent }
        // a renewed session sends the install's token unless it went already
        Prefs.getInstance(app).fcmTokenSent = false
        portal.expireSessions()
        HttpApi.getInstance(app).clientConfigService.getClientConfig().blockingGet()
        waitFor { portal.tokens[FirebaseInstanceId.getInstance().token] == (uuid to "CheckGPS") }
    }

    /**
     * This is kept so a test can destroy the call screen and check what happens afterwards.
     */
    private lateinit var callScreen: ActivityController<CallActivity>

    /** The call screen starts over a locked phone, as a full-screen intent does. */
    private fun call(regNo: String?): CallActivity {
        // The keyguard is locked to match the state the call screen must handle.
        shadowOf(app.getSystemService(android.app.KeyguardManager::class.java)).setKeyguardLocked(true)
        // frames only with the clock, so the rings' endless animation does not spin the main looper
        org.robolectric.shadows.ShadowChoreographer.setPaused(true)
        callScreen = Robolectric.buildActivity(CallActivity::class.java,
            CallActivity.prepareIntent(app, "Blue van moves", "checkgps_movement", regNo)).setup()
        return callScreen.get()
    }

    @Test
    fun theCallScreenShowsTheAlarmAndDismissStopsIt() {
        service().onMessageReceived(RemoteMessage("sender", mapOf("is_emergency" to "true")))
        val activity = call(null)
        // With no registration number, the car name shows as --.
        assertEquals(listOf("Blue van moves", "--"), listOf(R.id.call_message, R.id.call_car_name).map { activity.findViewById<TextView>(it).text.toString() })
        // The icon's animation is set as soon as the screen is created.
        assertNotNull(activity.findViewById<ImageView>(R.id.call_icon).animation)
        activity.findViewById<View>(R.id.call_dismiss).performClick()
        // Dismiss cancels the call notification and finishes the screen.
        assertNull(shadowOf(notifications).getNotification(CALL_NOTIFICATION_ID))
        assertTrue(activity.isFinishing)
        // once the screen is gone its rings stop pulsing
        val ring = activity.findViewById<View>(R.id.call_ring_1)
        callScreen.destroy()
        // This takes twenty 100 ms steps of the main looper. Every sampled alpha must be the same
        // value once the activity is destroyed.
        val alphas = (1..20).map { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); ring.alpha }
        assertEquals(1, alphas.distinct().size)
    }

    @Test
    fun theMapButtonOpensTheCar() {
        val activity = call("CG-102")
        activity.findViewById<View>(R.id.call_map_btn).performClick()
        // nextStartedActivity consumes the intent, unlike peek.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertEquals("CG-102", next.getStringExtra("targeted_reg_no"))
    }

    /** Lets the main looper run frame by frame (the choreographer is paused) until condition holds. */
    private fun framesUntil(condition: () -> Boolean) {
        // The deadline is 20 seconds of real time. Each pass advances the looper by 50 ms and
        // sleeps 20 ms so work off the main thread can progress.
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(20)
        }
        // The condition is checked again, so running out of time fails with this message.
        assertTrue("condition not met in time", condition())
    }

    private fun CallActivity.confirmTheft() {
        findViewById<View>(R.id.call_theft_btn).performClick()
        // The confirmation dialog appears only after frames run, so framesUntil is used instead of
        // waitFor.
        framesUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun theTheftActionSetsTheShortestIntervalThenOpensTheMap() {
        // This blocks until the device list is non-empty, so the theft action can find CG-102.
        RepositoryManager.getInstance(app).devicesRepository.getAll().filter { it.isNotEmpty() }.blockingFirst()
        val activity = call("CG-102")
        activity.confirmTheft()
        framesUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // The toast reports the change to the shortest interval before the map opens for the same
        // car.
        assertEquals(activity.getString(R.string.call_conn_interval_changed_to_min), ShadowToast.getTextOfLatestToast())
        assertEquals("CG-102", shadowOf(activity).nextStartedActivity.getStringExtra("targeted_reg_no"))
        // The newest save carries a sleep time of 300 for car id 102.
        assertTrue(portal.requests.last { "save_checkgps_config" in it }.let { "user_sleep_time_value=300&" in it && "vcar_id=102" in it })

        // A second call screen with no registration number cannot change the interval and shows
        // the error toast.
        val noCar = call(null)
        noCar.confirmTheft()
        framesUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.call_err_change_conn_interval) }
    }
}
