@file:JvmName("AdvancedHistoryViewModelKt")

package lv.caldevan.checkgps.viewmodels.history

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

import io.reactivex.Maybe
import io.reactivex.Observable

import lv.caldevan.repositories.history.PathPoint
import lv.caldevan.repositories.history.StoppingPart

const val DEFAULT_MAP_ZOOM = 15f

fun PathPoint.toLatLng() = LatLng(lat, lng)

fun StoppingPart.toLatLng() = LatLng(lat, lng)

/**
 * Computes proper camera update from observable with list of points
 * if there is more than one point does camera update with LatLngBounds
 * From two or more points. If there is one point then camera update
 * Has a predefined zoom level, if the list is empty - no update is emitted.
 */
fun Observable<List<LatLng>>.coordsListToCameraUpdate(): Observable<CameraUpdate> = map { list -> list.distinct() }
        .flatMapMaybe { coordList ->
            when {
                // Points are deduplicated first, so two reports at the same spot fall through to
                // the single-point branch instead of building zero-size bounds.
                coordList.size >= 2 -> {
                    // compute bounds
                    val boundsBuilder = LatLngBounds.builder()
                    coordList.forEach {
                        boundsBuilder.include(it)
                    }
                    // Called before build so the bounds pass through ensureZoomLimit; points lying
                    // very close together would otherwise make the camera zoom in as far as it
                    // can.
                    boundsBuilder.ensureZoomLimit()
                    // The 40 is padding in pixels kept between the bounds and the map edge, so
                    // markers at the edges stay visible.
                    Maybe.just(CameraUpdateFactory.newLatLngBounds(
                            boundsBuilder.build(),
                            40
                    ))
                }

                // A single point cannot define bounds, so the camera centres on it at
                // DEFAULT_MAP_ZOOM.
                coordList.size == 1 -> {
                    Maybe.just(CameraUpdateFactory.newLatLngZoom(
                            coordList[0],
                            DEFAULT_MAP_ZOOM
                    ))
                }

                else -> Maybe.empty<CameraUpdate>()
            }
        }
