/*
 * List entry for a device: id, name, status, and a nullable last data time and battery level.
 */
package lv.caldevan.checkgps.viewmodels.overview

import lv.caldevan.core.cgps.BatteryLevel

import org.threeten.bp.LocalDateTime

data class DeviceItem(
    val id: Int,
    val name: String,
    val status: DeviceStatus,
    val lastData: LocalDateTime?,
    val battery: BatteryLevel?
)
