/*
 * Converts devices between database entities, network position DTOs and the Device model. Entity
 * and model map field for field, except that the entity's flat pos columns become a nested
 * position and back again. The DTO path throws when identity fields are absent, while missing
 * telemetry simply stays null.
 */
package lv.caldevan.repositories.devices

import android.util.Log

import lv.caldevan.core.cgps.toBatteryLevel
import lv.caldevan.database.entities.DeviceEntity
import lv.caldevan.networking.dto.PositionDTO

import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

fun DeviceEntity.toDevice(): Device = Device(
        id = id,
        isCheckGps = isCheckGps,
        isOn = isOn,
        regNo = regNo,
        name = name,
        lastUpdate = lastUpdate,
        position = toPosition(),
        sleepTimeRequested = sleepTimeRequested,
        sleepTimeCurrent = sleepTimeCurrent,
        battery = batteryLevel,
        temperature = temperature,
        voltage = voltage,
        isRemoved = isRemoved
)

/**
 * A null position writes null into every pos column.
 */
fun Device.toEntity(): DeviceEntity = DeviceEntity(
        id = id,
        isCheckGps = isCheckGps,
        isOn = isOn,
        regNo = regNo,
        name = name,
        lastUpdate = lastUpdate,
        sleepTimeCurrent = sleepTimeCurrent,
        sleepTimeRequested = sleepTimeRequested,
        batteryLevel = battery,
        temperature = temperature,
        voltage = voltage,
        posTime = position?.time,
        posSensorType = position?.sensorType,
        posLat = position?.lat,
        posLng = position?.lng,
        posRadius = position?.radius,
        isRemoved = isRemoved
)

fun PositionDTO.toDevice(): Device {
    // A DTO without a vehicle id is rejected outright.
    val id = this.vcar_id?.id ?: throw InvalidDataException()
    val checkGps = this.check_gps_data != null
    // True only for the exact string "1"; false when check_gps_data is missing.
    val on = this.check_gps_data?.current_button_config == "1"

    // Throws if the extended info or its registration number is missing, so every device has a reg
    // number.
    val carRegNo = this.extended_car_info!!.carRegNo!!
    // With no user name, the display name falls back to the registration number.
    val carDisplayName = this.extended_car_info?.carUserName ?: this.extended_car_info!!.carRegNo!!

    // last_update is given in epoch seconds
    val lastUpdate = this.check_gps_data?.last_update
            ?.toLong()
            ?.let { LocalDateTime.ofInstant(Instant.ofEpochMilli(it * 1000), ZoneId.systemDefault()) }

    val sleepTimeRequested = this.check_gps_data?.user_sleep_time?.toInt()
    val sleepTimeCurrent = this.check_gps_data?.current_sleep_time?.toInt()

    val battery = this.check_gps_data?.battery_level?.toBatteryLevel()

    val temperature = this.check_gps_data?.temperature?.toDouble()

    // Voltage from check_gps_data wins; external voltage is only the fallback.
    val voltage = this.check_gps_data?.voltage?.toDouble()
            ?: this.external_voltage?.voltage?.toDouble()

    // A bad position is logged and dropped, so the rest of the device is still returned.
    val position = try {
        toPosition()
    } catch (e: Throwable) {
        Log.w("device parser", "error parsing device position", e)
        null
    }

    // Only the exact string "1" marks the device as removed.
    val removed = this.device_removed == "1"

    return Device(
            id = id,
            isCheckGps = checkGps,
            isOn = on,
            regNo = carRegNo,
            name = carDisplayName,
            lastUpdate = lastUpdate,
            position = position,
            sleepTimeRequested = sleepTimeRequested,
            sleepTimeCurrent = sleepTimeCurrent,
            battery = battery,
            temperature = temperature,
            voltage = voltage,
            isRemoved = removed
    )
}
