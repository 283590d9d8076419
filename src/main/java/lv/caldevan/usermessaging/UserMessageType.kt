/*
 * Classifies a user message as either ordinary or an error.
 */
package lv.caldevan.usermessaging

enum class UserMessageType {
    NORMAL, ERROR
}
