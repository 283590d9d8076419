/*
 * Converts device configuration between the database entity, the in-app DeviceConfig and the
 * network DTO. The entity and DeviceConfig map field for field in both directions, so a config can
 * be loaded, edited and written back. The DTO maps one way only, turning numeric codes into flags
 * and epoch seconds into local times. Java callers reach these functions through the class
 * DeviceConfigKt.
 */
@file:JvmName("DeviceConfigKt")

package lv.caldevan.repositories.devices

import lv.caldevan.database.entities.DeviceConfigEntity
import lv.caldevan.networking.dto.CGPSConfigDTO
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

/**
 * Copies each field unchanged; only two names differ, with updatePending becoming isPendingUpdate
 * and timeToNextUpdate becoming timeUntilUpdate.
 */
fun DeviceConfigEntity.toDeviceConfig(): DeviceConfig {
    return DeviceConfig(
        deviceId = deviceId,
        isPendingUpdate = updatePending,
        isOn = isOn,
        isOffFinal = isOffFinal,
        sleepInterval = sleepInterval,
        wakeTime = wakeTime,
        accelIntervalEnabled = accelIntervalEnabled,
        accelConnInterval = accelConnInterval,
        accelAroundTheClock = accelAroundTheClock,
        accelStart = accelStart,
        accelEnd = accelEnd,
        lastUpdate = lastUpdate,
        nextUpdate = nextUpdate,
        gpsOnly = gpsOnly,
        timeUntilUpdate = timeToNextUpdate
    )
}

/**
 * Reverses toDeviceConfig, so an entity converted, edited in its var fields and converted back
 * keeps every other field.
 */
fun DeviceConfig.toEntity(): DeviceConfigEntity {
    return DeviceConfigEntity(
        deviceId = deviceId,
        updatePending = isPendingUpdate,
        isOn = isOn,
        isOffFinal = isOffFinal,
        sleepInterval = sleepInterval,
        wakeTime = wakeTime,
        accelIntervalEnabled = accelIntervalEnabled,
        accelConnInterval = accelConnInterval,
        accelAroundTheClock = accelAroundTheClock,
        accelStart = accelStart,
        accelEnd = accelEnd,
        lastUpdate = lastUpdate,
        nextUpdate = nextUpdate,
        timeToNextUpdate = timeUntilUpdate,
        gpsOnly = gpsOnly
    )

}

/**
 * The device id comes from the caller, not the DTO. isOn holds only when userButtonConfig is 1,
 * and isOffFinal only when currentButtonConfig is 3. Accelerometer intervals count as enabled if
 * either wakeup config is 1, and they run around the clock when the second config is 0.
 */
fun CGPSConfigDTO.toDeviceConfig(id: Int): DeviceConfig {
    return DeviceConfig(
        deviceId = id,
        isPendingUpdate = this.waitingForUpdate,
        isOn = userButtonConfig == 1,
        isOffFinal = currentButtonConfig == 3,
        sleepInterval = userSleepTime,
        wakeTime = userSyncWakeMinutes,
        accelIntervalEnabled = userAccelerometerWakeupConfig == 1 || userAccelerometerWakeupConfig1 == 1,
        accelConnInterval = userAccelerometerSleepTime,
        accelAroundTheClock = userAccelerometerWakeupConfig1 == 0,
        accelStart = userActivateMinutes1,
        accelEnd = userDeactivateMinutes1,
        lastUpdate = last_update?.let { LocalDateTime.ofInstant(Instant.ofEpochMilli(it * 1000L), ZoneId.systemDefault()) },
        nextUpdate = expected_update?.let {
            // Timestamps arrive as epoch seconds, so a value of 60 becomes 60000 ms before it is
            // turned into a local time in the system default zone; a null stays null.
            LocalDateTime.ofInstant(
                Instant.ofEpochMilli(it * 1000L),
                ZoneId.systemDefault()
            )
        },
        gpsOnly = use_only_gps_positions,
        timeUntilUpdate = time_to_next_update
    )
}
