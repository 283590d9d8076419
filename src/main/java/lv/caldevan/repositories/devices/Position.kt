package lv.caldevan.repositories.devices

import lv.caldevan.core.cgps.SensorType
import org.threeten.bp.LocalDateTime

/**
 * One located fix; radius is the accuracy circle around lat and lng.
 */
data class Position(val time: LocalDateTime, val sensorType: SensorType, val lat: Double, val lng: Double, val radius: Int)
