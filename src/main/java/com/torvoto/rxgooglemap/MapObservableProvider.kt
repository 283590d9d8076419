package com.torvoto.rxgooglemap

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import io.reactivex.Observable

/**
 * Emits the map view's GoogleMap once it is ready.
 */
class MapObservableProvider(mapView: MapView) {
    /**
     * Each subscriber calls getMapAsync again and gets its own emission. The emitter never
     * completes, so a subscription stays open until it is disposed.
     */
    val mapReadyObservable: Observable<GoogleMap> = Observable.create { e ->
        mapView.getMapAsync { e.onNext(it) }
    }
}
