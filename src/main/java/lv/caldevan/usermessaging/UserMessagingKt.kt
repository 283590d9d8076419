@file:JvmName("UserMessagingKt")

package lv.caldevan.usermessaging

import android.content.Context

/**
 * Returns null only when neither text nor textRel is set.
 */
fun UserMessage.getString(context: Context): String? {
    return text ?: textRel?.let { context.getString(it) }
}
