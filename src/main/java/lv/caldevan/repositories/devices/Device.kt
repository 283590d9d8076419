/*
 * Holds one device's state as an immutable value: identity, on and removal flags, registration and
 * name, plus nullable readings such as position, battery, temperature and voltage.
 */
package lv.caldevan.repositories.devices

import lv.caldevan.core.cgps.BatteryLevel
import org.threeten.bp.LocalDateTime

data class Device(
    val id: Int,
    val isCheckGps: Boolean,
    val isOn: Boolean,
    val regNo: String,
    val name: String,
    val lastUpdate: LocalDateTime?,
    val position: Position?,
    val sleepTimeRequested: Int?,
    val sleepTimeCurrent: Int?,
    val battery: BatteryLevel?,
    val temperature: Double?,
    val voltage: Double?,
    val isRemoved: Boolean
)
