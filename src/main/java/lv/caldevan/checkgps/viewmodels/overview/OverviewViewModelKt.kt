/*
 * Converts a stored position into a Google Maps coordinate.
 */
package lv.caldevan.checkgps.viewmodels.overview

import com.google.android.gms.maps.model.LatLng
import lv.caldevan.repositories.devices.Position

fun Position.toLatLng(): LatLng {
    return LatLng(lat, lng)
}
