/*
 * Converts history markers to map coordinates and pads a bounds builder so its area never shrinks
 * below a fixed minimum.
 */
package lv.caldevan.checkgps.viewmodels.history

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.SphericalUtil

fun HistoryMarkerData.toLatLng(): LatLng {
    return LatLng(lat, lng)
}

/**
 * Adds points 210 m northeast and southwest of the current center; the builder needs at least one
 * point first.
 */
fun LatLngBounds.Builder.ensureZoomLimit() {
    val coord = build().center

    val ne = SphericalUtil.computeOffset(coord, 210.0, 45.0)
    val sw = SphericalUtil.computeOffset(coord, 210.0, 225.0)
    include(ne)
    include(sw)
}
