/*
 * Acts as a process-wide message bus. The send functions wrap literal text or a string resource in
 * a UserMessage typed NORMAL or ERROR and publish it, and getAll exposes that stream to
 * subscribers.
 */
package lv.caldevan.usermessaging

import androidx.annotation.StringRes
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object UserMessaging {
    /**
     * A PublishSubject keeps no history, so messages sent while nobody subscribes are lost.
     */
    private val messagesSubject = PublishSubject.create<UserMessage>()

    fun sendMessage(message: String) = messagesSubject.onNext(
        UserMessage(
            text = message,
            type = UserMessageType.NORMAL
        )
    )
    fun sendMessage(@StringRes message: Int) = messagesSubject.onNext(
        UserMessage(
            textRes = message,
            type = UserMessageType.NORMAL
        )
    )

    fun sendError(message: String) = messagesSubject.onNext(
        UserMessage(
            text = message,
            type = UserMessageType.ERROR
        )
    )
    fun sendError(@StringRes message: Int) = messagesSubject.onNext(
        UserMessage(
            textRes = message,
            type = UserMessageType.ERROR
        )
    )

    /**
     * Returned as an Observable, so callers holding this type cannot emit into it.
     */
    fun getAll() : Observable<UserMessage> = messagesSubject
}
