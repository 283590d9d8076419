/*
 * Copies a history marker's position, radius and sensor into a precision circle and turns circles
 * back into map coordinates.
 */
package lv.caldevan.checkgps.viewmodels.history

import com.google.android.gms.maps.model.LatLng

import lv.caldevan.core.cgps.SensorType

/**
 * Default circle with zero position, zero radius and the BAD_GPS sensor.
 */
val EMPTY_PRECISION_CIRCLE_DATA = PrecisionCircleData(0.0, 0.0, 0, SensorType.BAD_GPS)

fun HistoryMarkerData.toPrecisionCircle(): PrecisionCircleData {
    return PrecisionCircleData(
        lat = lat,
        lng = lng,
        radius = radius,
        sensor = sensor
    )
}

fun PrecisionCircleData.toLatLng(): LatLng {
    return LatLng(lat, lng)
}
