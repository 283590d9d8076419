package lv.caldevan.checkgps

import android.app.Application
import lv.caldevan.checkgps.views.createNotificationChannels

/**
 * Creates the notification channels once, when the app's process starts.
 */
class CheckGpsApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Application.onCreate runs before any activity or service is created, so the channels
        // exist before anything posts to them.
        createNotificationChannels()
    }
}
