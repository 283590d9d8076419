/*
 * Holds one device's settings. Status fields such as pending update, on state and timestamps are
 * read-only, while the sleep, wake, accelerometer and GPS-only settings are var, so they can be
 * edited in place before toEntity converts them.
 */
package lv.caldevan.repositories.devices

import org.threeten.bp.LocalDateTime

data class DeviceConfig(
    val deviceId: Int,
    val isPendingUpdate: Boolean,
    val isOn: Boolean,
    val isOffFinal: Boolean,
    var sleepInterval: Int,
    var wakeTime: String,
    var accelIntervalEnabled: Boolean,
    var accelConnInterval: Int,
    var accelAroundTheClock: Boolean,
    var accelStart: Int,
    var accelEnd: Int,
    val lastUpdate: LocalDateTime?,
    val nextUpdate: LocalDateTime?,
    var gpsOnly: Boolean,
    val timeUntilUpdate: Long?
)
