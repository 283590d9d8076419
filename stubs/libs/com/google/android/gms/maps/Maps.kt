// Stand-in for Google Maps' MapView and GoogleMap (the real ones need the Google Play services app, which this
// machine lacks). The map draws nothing: it keeps the markers, lines, circles, camera, map type and listeners it
// is given, so the app's code runs and a test can read what it drew.
package com.google.android.gms.maps

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

fun interface OnMapReadyCallback {
    fun onMapReady(map: GoogleMap)
}

class MapView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val map = GoogleMap()

    fun getMapAsync(callback: OnMapReadyCallback) = post { callback.onMapReady(map) }
    /**
     * These lifecycle calls do nothing here; the real MapView needs each forwarded from its host
     * to load and show the map.
     */
    fun onCreate(savedInstanceState: Bundle?) {}
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onDestroy() {}
    fun onLowMemory() {}
}

class GoogleMap {
    companion object {
        const val MAP_TYPE_NORMAL = 1
    }

    fun interface OnMarkerClickListener { fun onMarkerClick(marker: Marker): Boolean }
    fun interface OnMapClickListener { fun onMapClick(point: LatLng) }
    fun interface OnPolylineClickListener { fun onPolylineClick(polyline: Polyline) }
    fun interface SnapshotReadyCallback { fun onSnapshotReady(snapshot: Bitmap) }

    val markers = mutableListOf<Marker>()
    val polylines = mutableListOf<Polyline>()
    val circles = mutableListOf<Circle>()
    var camera: CameraUpdate? = null
    var mapType = MAP_TYPE_NORMAL
    var isMyLocationEnabled = false
    var padding = listOf(0, 0, 0, 0)
    var markerClickListener: OnMarkerClickListener? = null; private set
    var mapClickListener: OnMapClickListener? = null; private set
    var polylineClickListener: OnPolylineClickListener? = null; private set

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        padding = listOf(left, top, right, bottom)
    }

    fun moveCamera(update: CameraUpdate) {
        camera = update
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) { markerClickListener = listener }
    fun setOnMapClickListener(listener: OnMapClickListener?) { mapClickListener = listener }
    fun setOnPolylineClickListener(listener: OnPolylineClickListener?) { polylineClickListener = listener }

    /** Hands over a blank bitmap: nothing is drawn. */
    fun snapshot(callback: SnapshotReadyCallback) = callback.onSnapshotReady(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))

    fun addMarker(options: MarkerOptions) = Marker(options, markers).also { markers.add(it) }
    fun addPolyline(options: PolylineOptions) = Polyline(options, polylines).also { polylines.add(it) }
    fun addCircle(options: CircleOptions) = Circle(options, circles).also { circles.add(it) }
}

/** Where the camera goes: a point with a zoom, or bounds with a padding. */
data class CameraUpdate(val target: LatLng? = null, val zoom: Float? = null, val bounds: LatLngBounds? = null, val padding: Int = 0)

object CameraUpdateFactory {
    @JvmStatic fun newLatLngZoom(target: LatLng, zoom: Float) = CameraUpdate(target = target, zoom = zoom)
    @JvmStatic fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate(bounds = bounds, padding = padding)
}
