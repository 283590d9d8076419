/*
 * Holds one device's configuration as immutable values keyed by deviceId.
 */
package lv.caldevan.database.entities

import org.threeten.bp.LocalDateTime

/**
 * lastUpdate, nextUpdate and timeToNextUpdate are nullable, and the timestamps are ThreeTen
 * backport LocalDateTime values with no time zone.
 */
data class DeviceConfigEntity(
        val deviceId: Int,
        val updatePending: Boolean,
        val isOn: Boolean,
        val isOffFinal: Boolean,
        val sleepInterval: Int,
        val wakeTime: String,
        val accelIntervalEnabled: Boolean,
        val accelConnInterval: Int,
        val accelAroundTheClock: Boolean,
        val accelStart: Int,
        val accelEnd: Int,
        val lastUpdate: LocalDateTime?,
        val nextUpdate: LocalDateTime?,
        val timeToNextUpdate: Long?,
        val gpsOnly: Boolean
)
