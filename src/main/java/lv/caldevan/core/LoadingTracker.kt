/*
 * Keeps a shared list of keys for operations in progress and publishes that list through a
 * BehaviorSubject after every change. Both add and remove run under a lock on this object.
 * isLoading reports whether any key is present, while getLoading reports whether any of the given
 * keys is.
 */
package lv.caldevan.core

import com.jakewharton.rx.replayingShare
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

object LoadingTracker {
	private val loadingItems = mutableListOf<String>()
	private val loadingItemsSubject = BehaviorSubject.createDefault<List<String>>(loadingItems)

	/**
	 * distinctUntilChanged drops repeated values, and replayingShare gives a late subscriber the
	 * last value.
	 */
	private val isLoading: Observable<Boolean> = loadingItemsSubject.map { it.isNotEmpty() }
			.distinctUntilChanged()
			.replayingShare()

	fun isLoading(): Observable<Boolean> = isLoading

	internal fun setLoading(key: String) {
		synchronized(this) {
			// Duplicates are kept and remove deletes one occurrence, so a key added twice stays
			// loading until it has been removed twice.
			loadingItems.add(key)
			loadingItemsSubject.onNext(loadingItems)
		}
	}

	internal fun setNotLoading(key: String) {
		synchronized(this) {
			loadingItems.remove(key)
			loadingItemsSubject.onNext(loadingItems)
		}
	}

	fun getLoading(vararg keys: String): Observable<Boolean> =
			loadingItemsSubject.map { keys.intersect(it).isNotEmpty() }
}
