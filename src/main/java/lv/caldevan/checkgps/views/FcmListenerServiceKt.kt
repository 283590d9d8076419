/*
 * Holds the notification ids and call channel id shared with FcmListenerService. It also provides
 * Context and RemoteMessage helpers that build notifications and that create or delete the app's
 * notification channels.
 */
package lv.caldevan.checkgps.views

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import com.google.firebase.messaging.RemoteMessage
import lv.caldevan.extensions.safeLet

/******************************************************
 * ANDROID SPECIFIC
 */

val DEFAULT_NOTIFICATION_ID = 15
val CALL_NOTIFICATION_ID = 14
/**
 * Used both as the notification channel id and, in FcmListenerService, as an FCM topic name.
 */
val CALL_CHANNEL_ID = "alerts_calls"

fun Context.deleteNotificationChannels() {
    val nm =
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Deletes every channel the app has registered, including the two that
    // createNotificationChannels adds.
    nm.notificationChannels.forEach {
        nm.deleteNotificationChannel(it.id)
    }
}

fun RemoteMessage.Notification.toAndroidNotification(
    context: Context
): Notification? {
    // Posts to the message's own channel id when present, otherwise to the default channel id from
    // resources. Title and body go to safeLet together, and a null result reaches the caller,
    // which logs it instead of posting.
    return safeLet(title, body) { title, body ->
        NotificationCompat.Builder(
            context,
            channelId ?: context.getString(
                R.string.default_notification_channel_id
            )
        ).apply {
            setSmallIcon(R.drawable.ic_baseline_warning_24)
            setContentTitle(title)
            setContentText(body)
            // Auto-cancel dismisses the notification on tap. The tap opens MainActivity with its
            // declared parent stack, so Back moves up that hierarchy rather than leaving the app.
            setAutoCancel(true)

            // Create an Intent for the activity you want to start
            val resultIntent = Intent(context, MainActivity::class.java)
            // Create the TaskStackBuilder
            val resultPendingIntent: PendingIntent? = TaskStackBuilder.create(context).run {
                // Add the intent, which inflates the back stack
                addNextIntentWithParentStack(resultIntent)
                // Get the PendingIntent containing the entire back stack
                getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            }
            setContentIntent(resultPendingIntent)
        }.build()
    }
}

/**
 * Creates the channels that the notifications are posted to, which Android 8 and later require.
 */
fun Context.createNotificationChannels() {
    // Notification channels exist only from Android 8 (API 26), so before that the function does
    // nothing.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
    val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Calling this again is cheap, because creating a channel whose id already exists keeps the
    // user's settings and only updates the name.
    nm.createNotificationChannel(
        NotificationChannel(CALL_CHANNEL_ID, getString(R.string.notification_channel_calls), NotificationManager.IMPORTANCE_HIGH)
    )
    nm.createNotificationChannel(
        NotificationChannel(
            getString(R.string.default_notification_channel_id),
            getString(R.string.notification_channel_default),
            NotificationManager.IMPORTANCE_DEFAULT
        )
    )
}
