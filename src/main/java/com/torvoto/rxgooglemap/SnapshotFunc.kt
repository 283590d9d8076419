/*
 * Wraps the map's asynchronous snapshot call in an Observable, emitting each bitmap the snapshot
 * callback delivers to the subscriber.
 */
package com.torvoto.rxgooglemap

import android.graphics.Bitmap
import com.google.android.gms.maps.GoogleMap
import io.reactivex.Observable
import io.reactivex.functions.Function

class SnapshotFunc : Function<GoogleMap, Observable<Bitmap>> {
    override fun apply(map: GoogleMap): Observable<Bitmap> {
        return Observable.create { e ->
            map.snapshot { bitmap -> e.onNext(bitmap) }
        }
    }
}
