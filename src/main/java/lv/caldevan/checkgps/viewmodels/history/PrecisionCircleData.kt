/*
 * Position, integer radius and sensor type of one precision circle.
 */
package lv.caldevan.checkgps.viewmodels.history

import lv.caldevan.core.cgps.SensorType

data class PrecisionCircleData(
    val lat: Double,
    val lng: Double,
    val radius: Int,
    val sensor: SensorType
)
