/*
 * One recorded position: coordinates with a radius, a local timestamp, the sensor type, optional
 * battery, temperature, voltage and speed readings, and a group number.
 */
package lv.caldevan.repositories.history

import lv.caldevan.core.cgps.BatteryLevel
import lv.caldevan.core.cgps.SensorType
import org.threeten.bp.LocalDateTime

data class HistoryPosition(
        val lat: Double,
        val lng: Double,
        val radius: Int,
        val time: LocalDateTime,
        val type: SensorType,
        val battery: BatteryLevel?,
        val temperature: Float?,
        val voltage: Float?,
        val speed: Float?,
        val group: Int
)
