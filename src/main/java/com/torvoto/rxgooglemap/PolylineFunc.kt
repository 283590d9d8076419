package com.torvoto.rxgooglemap

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Polyline
import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * Emits each clicked polyline; the map's polyline click listener is installed on subscription and
 * removed on dispose.
 */
class PolylineFunc : Function<GoogleMap, Observable<Polyline>> {
    override fun apply(map: GoogleMap): Observable<Polyline> {
        return Observable.create { e ->
            map.setOnPolylineClickListener { polyline ->
                e.onNext(polyline)
            }
            e.setCancellable { map.setOnPolylineClickListener(null) }
        }
    }
}
