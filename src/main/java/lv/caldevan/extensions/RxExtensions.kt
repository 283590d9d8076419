/*
 * Adds side effects to RxJava 2 types without changing the values they emit. monitorExecutionOn
 * pushes a busy flag into a Subject or BehaviorProcessor: true when a subscriber attaches, and
 * false when the source ends or is disposed. logErrors writes any error to Logcat and Crashlytics,
 * then lets it continue downstream. safeSubscribeLogError ends a chain by subscribing with an
 * error handler that does the same logging, so the error stops there.
 */
package lv.caldevan.extensions

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

/**
 * Throws NullPointerException when the subject holds no current value, so call it only after a
 * value has been emitted or the subject was seeded.
 */
fun <T> BehaviorSubject<T>.getPromisedValue(): T =
    this.value!!

/**
 * Overlapping calls that share one subject each push their own flags, so the most recent event
 * decides the shown state, not whether all work has finished.
 */
fun <T> Single<T>.monitorExecutionOn(subject: Subject<Boolean>): Single<T> {
    return this
        .doOnSubscribe { subject.onNext(true) }
        .doOnError { subject.onNext(false) }
        .doOnSuccess { subject.onNext(false) }
        .doOnDispose { subject.onNext(false) }
}

fun <T> Single<T>.monitorExecutionOn(subject: BehaviorProcessor<Boolean>): Single<T> {
    return this
        .doOnSubscribe { subject.onNext(true) }
        .doOnError { subject.onNext(false) }
        .doOnSuccess { subject.onNext(false) }
        .doOnDispose { subject.onNext(false) }
}

/**
 * False is pushed on every emitted item rather than on completion, so the flag drops at the first
 * item. A source that completes without emitting keeps it true unless it is disposed.
 */
fun <T> Observable<T>.monitorExecutionOn(subject: Subject<Boolean>): Observable<T> {
    return this
        .doOnSubscribe { subject.onNext(true) }
        .doOnError { subject.onNext(false) }
        .doOnNext { subject.onNext(false) }
        .doOnDispose { subject.onNext(false) }
}

/**
 * For a Completable, success is onComplete, which resets the flag to false.
 */
fun Completable.monitorExecutionOn(subject: Subject<Boolean>): Completable {
    return this
        .doOnSubscribe { subject.onNext(true) }
        .doOnError { subject.onNext(false) }
        .doOnComplete { subject.onNext(false) }
        .doOnDispose { subject.onNext(false) }

}

fun Completable.monitorExecutionOn(subject: BehaviorProcessor<Boolean>): Completable {
    return this
        .doOnSubscribe { subject.onNext(true) }
        .doOnError { subject.onNext(false) }
        .doOnComplete { subject.onNext(false) }
        .doOnDispose { subject.onNext(false) }

}

/**
 * Only observes: after logging, the error still reaches downstream, so a subscriber must still
 * handle it. A null message falls back to "rx error".
 */
fun <T> Single<T>.logErrors(tag : String, message : String? = null) : Single<T>{
    return this.doOnError {
        Log.e(tag, message ?: "rx error", it)
        FirebaseCrashlytics.getInstance().recordException(it)
    }
}

fun Completable.logErrors(tag : String, message : String? = null) : Completable{
    return this.doOnError {
        Log.e(tag, message ?: "rx error", it)
        FirebaseCrashlytics.getInstance().recordException(it)
    }
}

fun <T> Observable<T>.logErrors(tag : String, message : String? = null) : Observable<T>{
    return this.doOnError {
        Log.e(tag, message ?: "rx error", it)
        FirebaseCrashlytics.getInstance().recordException(it)
    }
}

fun <T> Flowable<T>.logErrors(tag : String, message : String? = null) : Flowable<T>{
    return this.doOnError {
        Log.e(tag, message ?: "rx error", it)
        FirebaseCrashlytics.getInstance().recordException(it)
    }
}

/**
 * Passing an error consumer keeps errors from going to RxJava's global error handler. Keep the
 * returned Disposable and dispose it to cancel the work.
 */
fun <T> Observable<T>.safeSubscribeLogError(closure: (T) -> Unit): Disposable {
    return this.subscribe({
        closure(it)
    }, {
        Log.e("SafeSubscribe","error in safesubscribe", it)
        FirebaseCrashlytics.getInstance().recordException(it)
    })
}

fun <T> Flowable<T>.safeSubscribeLogError(closure: (T) -> Unit): Disposable {
    return this.subscribe({
        closure(it)
    }, {
        Log.e("SafeSubscribe","error in safesubscribe", it)
        FirebaseCrashlytics.getInstance().recordException(it)
    })
}

fun <T> Single<T>.safeSubscribeLogError(closure: (T) -> Unit): Disposable {
    return this.subscribe({
        closure(it)
    }, {
        Log.e("SafeSubscribe","error in safesubscribe", it)
        FirebaseCrashlytics.getInstance().recordException(it)
    })
}

fun <T> Maybe<T>.safeSubscribeLogError(closure: (T) -> Unit): Disposable {
    return this.subscribe({
        closure(it)
    }, {
        Log.e("SafeSubscribe","error in safesubscribe", it)
        FirebaseCrashlytics.getInstance().recordException(it)
    })
}

fun Completable.safeSubscribeLogError(closure: () -> Unit): Disposable {
    return this.subscribe({
        closure()
    }, {
        Log.e("SafeSubscribe","error in safesubscribe", it)
        FirebaseCrashlytics.getInstance().recordException(it)
    })
}

/**
 * Subscribes only for the upstream side effects: values are dropped, and errors are logged and
 * recorded.
 */
fun <T> Observable<T>.safeSubscribeLogError(): Disposable {
    return this.subscribe({
    }, {
        Log.e("SafeSubscribe","error in safesubscribe", it)
        FirebaseCrashlytics.getInstance().recordException(it)
    })
}

fun <T> Flowable<T>.safeSubscribeLogError(): Disposable {
    return this.subscribe({
    }, {
        Log.e("SafeSubscribe","error in safesubscribe", it)
        FirebaseCrashlytics.getInstance().recordException(it)
    })
}

fun <T> Single<T>.safeSubscribeLogError(): Disposable {
    return this.subscribe({
    }, {
        Log.e("SafeSubscribe","error in safesubscribe", it)
        FirebaseCrashlytics.getInstance().recordException(it)
    })
}

fun Completable.safeSubscribeLogError(): Disposable {
    return this.subscribe({
    }, {
        Log.e("SafeSubscribe","error in safesubscribe", it)
        FirebaseCrashlytics.getInstance().recordException(it)
    })
}
