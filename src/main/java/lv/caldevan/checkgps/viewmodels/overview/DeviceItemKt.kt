/*
 * Builds a device item. Status comes from getStatus, and the last data time is null when the
 * device has no position.
 */
package lv.caldevan.checkgps.viewmodels.overview

import lv.caldevan.repositories.devices.Device

fun Device.toDeviceItem(): DeviceItem {
    return DeviceItem(
        id = id,
        name = name,
        status = getStatus(),
        lastData = position?.time,
        battery = battery
    )
}
