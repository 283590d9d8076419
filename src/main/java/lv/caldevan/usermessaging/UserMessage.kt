/*
 * Holds a message's literal text or string resource, plus its type.
 */
package lv.caldevan.usermessaging

import androidx.annotation.StringRes

data class UserMessage(
    val text: String? = null,
    @StringRes val textRes: Int? = null,
    val type: UserMessageType
)
