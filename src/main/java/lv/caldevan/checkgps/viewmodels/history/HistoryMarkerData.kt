package lv.caldevan.checkgps.viewmodels.history

import lv.caldevan.core.cgps.SensorType

import org.threeten.bp.LocalDateTime

/**
 * Data model for history markers.
 */
data class HistoryMarkerData(
        val lat: Double,
        val lng: Double,
        val sensor: SensorType,
        val radius: Int,
        val number: Int,
        val time: LocalDateTime
)
