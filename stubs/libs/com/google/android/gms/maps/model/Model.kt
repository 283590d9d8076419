// Stand-in for Google Maps' model classes: plain values that the stand-in GoogleMap keeps. LatLng has public
// latitude and longitude fields, which android-maps-utils reads.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

/**
 * Keeps both values as given, unlike Google Maps' LatLng, which clamps latitude to -90..90 and
 * wraps longitude into -180..180.
 */
data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)

data class LatLngBounds(val southwest: LatLng, val northeast: LatLng) {
    companion object {
        @JvmStatic fun builder() = Builder()
    }

    val center get() = LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2)

    class Builder {
        private val points = mutableListOf<LatLng>()

        fun include(point: LatLng) = apply { points.add(point) }

        fun build(): LatLngBounds {
            check(points.isNotEmpty()) { "no included points" }
            // Plain minimum and maximum, so bounds crossing the 180th meridian span the rest of
            // the globe, unlike Google Maps' builder.
            return LatLngBounds(LatLng(points.minOf { it.latitude }, points.minOf { it.longitude }),
                LatLng(points.maxOf { it.latitude }, points.maxOf { it.longitude }))
        }
    }
}

class BitmapDescriptor(val bitmap: Bitmap?)

object BitmapDescriptorFactory {
    @JvmStatic fun fromBitmap(image: Bitmap?) = BitmapDescriptor(image)
}

class MarkerOptions {
    var position: LatLng? = null; private set
    var title: String? = null; private set
    var anchor = Pair(0.5f, 1f); private set
    var icon: BitmapDescriptor? = null; private set

    fun position(value: LatLng) = apply { position = value }
    fun title(value: String?) = apply { title = value }
    fun anchor(u: Float, v: Float) = apply { anchor = Pair(u, v) }
    fun icon(value: BitmapDescriptor?) = apply { icon = value }
}

class Marker(val options: MarkerOptions, private val map: MutableList<Marker>) {
    var zIndex = 0f
    var isInfoWindowShown = false; private set

    fun showInfoWindow() { isInfoWindowShown = true }
    fun remove() { map.remove(this) }
}

class PolylineOptions {
    val points = mutableListOf<LatLng>()
    /**
     * Defaults to 0, which is transparent; Google Maps' PolylineOptions defaults to black.
     */
    var color = 0; private set
    var width = 10f; private set
    var isGeodesic = false; private set
    var zIndex = 0f; private set

    fun add(point: LatLng) = apply { points.add(point) }
    fun addAll(values: Iterable<LatLng>) = apply { points.addAll(values) }
    fun color(value: Int) = apply { color = value }
    fun width(value: Float) = apply { width = value }
    fun geodesic(value: Boolean) = apply { isGeodesic = value }
    fun zIndex(value: Float) = apply { zIndex = value }
}

class Polyline(val options: PolylineOptions, private val map: MutableList<Polyline>) {
    fun remove() { map.remove(this) }
}

class CircleOptions {
    var center: LatLng? = null; private set
    var radius = 0.0; private set
    var fillColor = 0; private set
    var strokeColor = 0; private set
    var strokeWidth = 10f; private set

    fun center(value: LatLng) = apply { center = value }
    fun radius(value: Double) = apply { radius = value }
    fun fillColor(value: Int) = apply { fillColor = value }
    fun strokeColor(value: Int) = apply { strokeColor = value }
    fun strokeWidth(value: Float) = apply { strokeWidth = value }
}

class Circle(val options: CircleOptions, private val map: MutableList<Circle>) {
    fun remove() { map.remove(this) }
}

/** An indoor map of a building; the stand-in map shows none. */
class IndoorBuilding
