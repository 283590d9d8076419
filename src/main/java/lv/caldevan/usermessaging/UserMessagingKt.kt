@file:JvmName("UserMessagingKt")

package lv.caldevan.usermessaging

import android.content.Context

/**
 * Returns null only when neither text nor textRes is set.
 */
fun UserMessage.getString(context: Context): String? {
    return text ?: textRes?.let { context.getString(it) }
}
