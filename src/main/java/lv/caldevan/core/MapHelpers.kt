package lv.caldevan.core

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.SphericalUtil

object MapHelpers {
    /**
     * Measures and lays out a view that has no parent at its wanted size, then draws it into a bitmap.
     */
    fun getBitmapFromView(view: View): Bitmap {
        // UNSPECIFIED lets the view take whatever size its content wants, with no parent limit.
        val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(unspecified, unspecified)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        // Bitmap.createBitmap throws for a zero width or height, so an empty view still gives a
        // 1x1 bitmap.
        val bitmap = Bitmap.createBitmap(view.measuredWidth.coerceAtLeast(1), view.measuredHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * Bounds centred on center, latDistance metres tall and lngDistance metres wide.
     */
    fun boundsWithCenterAndLatLngDistance(center: LatLng, latDistance: Float, lngDistance: Float): LatLngBounds =
        LatLngBounds.builder()
            .include(SphericalUtil.computeOffset(center, latDistance / 2.0, 0.0))
            .include(SphericalUtil.computeOffset(center, latDistance / 2.0, 180.0))
            .include(SphericalUtil.computeOffset(center, lngDistance / 2.0, 90.0))
            .include(SphericalUtil.computeOffset(center, lngDistance / 2.0, 270.0))
            .build()
}
