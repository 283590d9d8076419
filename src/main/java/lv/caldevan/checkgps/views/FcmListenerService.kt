/*
 * Receives Firebase Cloud Messaging callbacks. A new token triggers topic subscription and is
 * passed to UserViewModel, and each incoming message is routed by its data and notification
 * payloads. Messages flagged as emergencies become an insistent full-screen call notification that
 * opens CallActivity. Plain notification payloads are posted through toAndroidNotification. Both
 * paths reuse a fixed notification id, so each new message replaces the previous one of its kind.
 */
package lv.caldevan.checkgps.views

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Color
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import lv.caldevan.checkgps.views.alerts.CallActivity
import lv.caldevan.checkgps.viewmodels.UserViewModel
import lv.caldevan.extensions.vectorToBitmap

/**
 * Handles incoming FCM push notifications.
 * Emergency message data keys:
 *
 * message: alarm text, optional
 * reg_no: plate number, optional
 * type: optional
 * is_emergency: "true" for an emergency alarm
 */
class FcmListenerService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        Log.d(TAG, "New FCM token: $token")

        subscribeTopics()
        UserViewModel(application).updateFcmToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // Messages sent to a topic are only logged here, and they still fall through to the
        // routing below.
        message.from?.takeIf { it.startsWith("/topics/") }?.let {
            Log.w(TAG, "fixme: topic message received!")
        }

        Log.d("debug_fcm_dsa", message.data.toString())

        // Only the exact string "true" marks an emergency. Any other value, or a missing key, goes
        // on to the notification check, and data-only messages with no notification payload are
        // just logged.
        if (message.data.containsKey("is_emergency") && message.data["is_emergency"] == "true") {
            showEmergencyNotification(message)
        } else {
            if (message.notification != null) {
                showRegularServerNotification(message)
                return
            }

            Log.w(TAG, "unhandled fcm: ${message.data}")
        }
    }

    private fun showEmergencyNotification(
        message: RemoteMessage
    ) {
        val title = getString(R.string.common_app_name)
        // Missing message text falls back to a default alarm text. A blank reg_no becomes null, so
        // an empty plate is passed on as absent.
        val body = message.data["message"] ?: getString(R.string.call_default_alarm_text)

        val regNo = message.data["reg_no"]?.let { if (it.isBlank()) null else it }

        val type = message.data["type"]

        // the intent starts the activity
        val intent = CallActivity.prepareIntent(this, body, type, regNo)
        // NEW_TASK is needed to start an activity from a service context. SINGLE_TOP reuses a
        // CallActivity already on top instead of stacking another one.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NO_USER_ACTION

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so the full-screen intent carries the latest alarm.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0, /* Request code */
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        val largeIcon =
            applicationContext.vectorToBitmap(
                R.drawable.ic_warning_rounded_triangle_128,
                ContextCompat.getColor(applicationContext, R.color.colorDeepRed)
            )

        // The notification goes to CALL_CHANNEL_ID, the high-importance channel made by
        // createNotificationChannels. Where a setter is called twice the later call wins, so the
        // small icon is ic_call_notif_small and the style is BigTextStyle.
        val notificationBuilder = NotificationCompat.Builder(this, CALL_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_baseline_warning_24)
            .setContentTitle(title)
            .setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(Notification.CATEGORY_CALL)
            .setColor(Color.RED)
            .setColorized(true)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setStyle(androidx.media.app.NotificationCompat.DecoratedMediaCustomViewStyle())
            .setOngoing(true)
            .setFullScreenIntent(pendingIntent, true)
            .setSmallIcon(R.drawable.ic_call_notif_small)
            .setLargeIcon(largeIcon)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(body)
            )

        val notification = notificationBuilder.build()
        // The repeating sound is added to the flags set by the builder, such as the ongoing flag.
        notification.flags = notification.flags or Notification.FLAG_INSISTENT

        val notificationId = CALL_NOTIFICATION_ID
        val notificationManager = NotificationManagerCompat.from(applicationContext)
        notificationManager.notify(notificationId, notification)
    }

    // Show messages from server side when app in the foreground
    private fun showRegularServerNotification(message: RemoteMessage) {
        // A null result is only logged below, so nothing is shown for that message.
        val androidNotification = message.notification?.toAndroidNotification(this)

        if (androidNotification != null) {
            val notificationId = DEFAULT_NOTIFICATION_ID
            val notificationManager = NotificationManagerCompat.from(applicationContext)
            notificationManager.notify(notificationId, androidNotification)
        } else {
            Log.w(
                TAG,
                "tried showing fcm notification when app in foreground. but failed getting the Notification instance"
            )
        }
    }

    private fun subscribeTopics() {
        for (topic in TOPICS) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
        }
    }

    companion object {
        private val TAG = FcmListenerService::class.java.simpleName

        /**
         * Subscribe to topics so that FCM can deliver corresponding message
         */
        private val TOPICS = arrayOf(
            "global",
            CALL_CHANNEL_ID
        )
    }
}
