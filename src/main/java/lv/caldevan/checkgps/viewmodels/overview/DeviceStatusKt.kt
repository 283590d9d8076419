/*
 * Maps a device to an overview status. isOldData judges staleness from the last position time, and
 * getStatus combines that with the removal, power and battery flags. CheckGps devices must report
 * within their requested sleep time, and other devices within one day.
 */
package lv.caldevan.checkgps.viewmodels.overview

import lv.caldevan.core.cgps.BatteryLevel
import lv.caldevan.extensions.safeLet
import lv.caldevan.repositories.devices.Device
import org.threeten.bp.LocalDateTime

fun Device.getStatus(): DeviceStatus {
    if (isCheckGps) {
        if (!isRemoved && isOn) {
            if (isOldData()) {
                return DeviceStatus.OLD
            } else if (battery == BatteryLevel.EMPTY || battery == BatteryLevel.LOW) {
                return DeviceStatus.BATTERY
            }

            return DeviceStatus.OK
        } else {
            return DeviceStatus.REMOVED
        }
    } else {
        if (isRemoved) {
            return DeviceStatus.REMOVED
        } else if (isOldData()) {
            return DeviceStatus.OLD
        }
    }

    return DeviceStatus.OK
}

fun Device.isOldData(): Boolean {
    if (isCheckGps) {
        val result: Boolean? = safeLet(position?.time, sleepTimeRequested) { lastPosTime, duration ->
            lastPosTime.plusSeconds(duration.toLong()) < LocalDateTime.now()
        }

        return result ?: true
    } else {
        return position?.time?.plusDays(1)?.let { it < LocalDateTime.now() } ?: true
    }
}
