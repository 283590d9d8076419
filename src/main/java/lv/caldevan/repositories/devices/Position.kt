/*
 * Builds Position values from cached device columns or from network position DTOs. Entity
 * conversion yields null if any of the five columns is null. DTO conversion throws
 * InvalidDataException on a missing or blank field.
 */
package lv.caldevan.repositories.devices

import lv.caldevan.core.cgps.SensorType
import lv.caldevan.core.cgps.toSensorType
import lv.caldevan.database.entities.DeviceEntity
import lv.caldevan.extensions.safeLet
import lv.caldevan.networking.dto.PositionDTO
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

data class Position(val time: LocalDateTime, val sensorType: SensorType, val lat: Double, val lng: Double, val radius: Int)

internal fun DeviceEntity.toPosition(): Position? {
    return safeLet(
        posTime,
        posSensorType,
        posLat,
        posLng,
        posRadius
    ) { time: LocalDateTime, sensor: SensorType, lat: Double, lng: Double, radius: Int ->
        Position(time, sensor, lat, lng, radius)
    }
}

/**
 * When check_gps_data is present, time, sensor and radius come from it. Otherwise udate is used,
 * the sensor is assumed GPS and the radius is 0.
 */
internal fun PositionDTO.toPosition(): Position {
    this.check_gps_data?.let { data ->
        return Position(
            // Timestamps arrive as epoch seconds
            time = data.last_position_time?.let {
                // Seconds are converted to milliseconds, so 90 becomes 90000 ms. That instant is
                // shown in the system zone, so the same value gives different local times in
                // different zones.
                LocalDateTime.ofInstant(
                    Instant.ofEpochMilli(it.toLong() * 1000L),
                    ZoneId.systemDefault()
                )
            } ?: throw InvalidDataException(),
            sensorType = data.sensor_type?.toSensorType() ?: throw InvalidDataException(),
            lat = this.lat?.takeIf { it.isNotBlank() }?.toDouble() ?: throw InvalidDataException(),
            lng = this.lon?.takeIf { it.isNotBlank() }?.toDouble() ?: throw InvalidDataException(),
            radius = data.radius?.toInt() ?: throw InvalidDataException()
        )
    }
    return Position(
        time = this.udate?.let {
            LocalDateTime.ofInstant(
                Instant.ofEpochMilli(it.toLong() * 1000L),
                ZoneId.systemDefault()
            )
        } ?: throw InvalidDataException(),
        sensorType = SensorType.GPS,
        lat = this.lat?.takeIf { it.isNotBlank() }?.toDouble() ?: throw InvalidDataException(),
        lng = this.lon?.takeIf { it.isNotBlank() }?.toDouble() ?: throw InvalidDataException(),
        radius = 0
    )
}
