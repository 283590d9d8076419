/*
 * Converts a string-field history DTO into a HistoryPosition, yielding null when latitude,
 * longitude, sensor type or group is absent or unparsable.
 */
@file:JvmName("HistoryPositionKt")

package lv.caldevan.repositories.history

import lv.caldevan.core.cgps.toBatteryLevel
import lv.caldevan.core.cgps.toSensorType
import lv.caldevan.networking.dto.HistoryPositionDTO
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

val historyParseTimeFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

fun HistoryPositionDTO.toPosition(): HistoryPosition? {
    // Each required field returns null first when absent, then again when it fails to parse.
    val lat = (lat ?: return null).toDoubleOrNull() ?: return null
    val lon = (lon ?: return null).toDoubleOrNull() ?: return null
    val sensorType = (sensor_type ?: return null).toSensorType() ?: return null
    val group = (position_group ?: return null).toIntOrNull() ?: return null

    return HistoryPosition(
            lat, lon,
            time = LocalDateTime.from(historyParseTimeFormat.parse(date)),
            type = sensorType,
            radius = radius?.toIntOrNull() ?: 0,
            battery = battery_level?.toBatteryLevel(),
            temperature = temperature?.toFloatOrNull(),
            voltage = voltage?.toFloatOrNull(),
            speed = speed?.toFloatOrNull(),
            group = group
    )
}
