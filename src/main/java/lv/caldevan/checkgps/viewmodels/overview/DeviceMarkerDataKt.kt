/*
 * Returns null for a device without a position. Otherwise it builds a marker from that position,
 * the device name and getStatus.
 */
package lv.caldevan.checkgps.viewmodels.overview

import lv.caldevan.repositories.devices.Device

fun Device.toDeviceMarkerData(): DeviceMarkerData? {
    return position?.let {
        DeviceMarkerData(
            id = id,
            title = name,
            lat = it.lat,
            lng = it.lng,
            status = getStatus()
        )
    }
}
