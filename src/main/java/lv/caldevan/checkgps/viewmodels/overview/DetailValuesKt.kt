/*
 * Maps a device to detail values. The name becomes the title, the last data time is null when the
 * device has no position, and temperature and voltage are narrowed to Float.
 */
package lv.caldevan.checkgps.viewmodels.overview

import lv.caldevan.repositories.devices.Device

/**
 * Default detail with id 0, blank text and every nullable field null.
 */
val EMPTY_DETAIL = DetailValues(
    id = 0,
    isCheckGps = false,
    title = "",
    regNo = "",
    batteryLevel = null,
    lastData = null,
    temperature = null,
    voltage = null
)

fun Device.toDetail(): DetailValues {
    return DetailValues(
        id = id,
        isCheckGps = isCheckGps,
        title = name,
        regNo = regNo,
        batteryLevel = battery,
        lastData = position?.time,
        temperature = this.temperature?.toFloat(),
        voltage = this.voltage?.toFloat()
    )
}
