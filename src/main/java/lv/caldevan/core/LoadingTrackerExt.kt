/*
 * Adds loading tracking to Rx streams: each operator puts a key into LoadingTracker when the
 * stream is subscribed and removes it when the stream ends. From Java they are called on the class
 * LoadingTrackerKt. The Completable and Single versions clear the key on success, completion,
 * error or disposal. The "until first" versions also clear it on each item, so a stream that keeps
 * emitting counts as loading only until its first item.
 */
@file:JvmName("LoadingTrackerKt")

package lv.caldevan.core

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single

fun Completable.trackLoadingState(key: String): Completable =
        this.doOnSubscribe { LoadingTracker.setLoading(key) }
                .doOnComplete { LoadingTracker.setNotLoading(key) }
                .doOnError { LoadingTracker.setNotLoading(key) }
                .doOnDispose { LoadingTracker.setNotLoading(key) }

/**
 * Success, error and disposal each remove the key.
 */
fun <T> Single<T>.trackLoadingState(key: String): Single<T> =
        this.doOnSubscribe { LoadingTracker.setLoading(key) }
                .doOnSuccess { LoadingTracker.setNotLoading(key) }
                .doOnError { LoadingTracker.setNotLoading(key) }
                .doOnDispose { LoadingTracker.setNotLoading(key) }

/**
 * Every item calls setNotLoading, and each call removes one occurrence of the key.
 */
fun <T> Observable<T>.trackLoadingUntilFirst(key: String): Observable<T> =
        this.doOnSubscribe { LoadingTracker.setLoading(key) }
                .doOnNext { LoadingTracker.setNotLoading(key) }
                .doOnError { LoadingTracker.setNotLoading(key) }
                .doOnDispose { LoadingTracker.setNotLoading(key) }
                .doOnComplete { LoadingTracker.setNotLoading(key) }

/**
 * Like the Observable version, cancelling before the first item also clears the key.
 */
fun <T> Flowable<T>.trackLoadingUntilFirst(key: String): Flowable<T> =
        this.doOnSubscribe { LoadingTracker.setLoading(key) }
                .doOnNext { LoadingTracker.setNotLoading(key) }
                .doOnError { LoadingTracker.setNotLoading(key) }
                .doOnCancel { LoadingTracker.setNotLoading(key) }
                .doOnComplete { LoadingTracker.setNotLoading(key) }
