package lv.caldevan.checkgps.viewmodels.history

import lv.caldevan.core.cgps.BatteryLevel
import lv.caldevan.core.cgps.SensorType

import org.threeten.bp.LocalDateTime

/* Data model for a history item */
data class HistoryItem(
        val number: Int,
        val sensor: SensorType,
        val time: LocalDateTime,
        val temperature: Float?,
        val voltage: Float?,
        val batteryLevel: BatteryLevel?
)
