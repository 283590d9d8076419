package lv.caldevan.checkgps.views.overview

import androidx.annotation.ColorRes
import lv.caldevan.checkgps.viewmodels.overview.DeviceStatus
import lv.caldevan.checkgps.views.R
import lv.caldevan.core.cgps.BatteryLevel

/**
 * Maps a battery level to its icon; a null level falls into the else branch and shows the empty
 * icon.
 */
fun getBatteryResource(batteryLevel: BatteryLevel?): Int {
    return when (batteryLevel) {
        BatteryLevel.EMPTY -> R.drawable.battery_empty
        BatteryLevel.LOW -> R.drawable.battery_low
        BatteryLevel.MED -> R.drawable.battery_medium
        BatteryLevel.FULL -> R.drawable.battery_full
        else -> R.drawable.battery_empty
    }
}

/**
 * The when has no else, so adding a DeviceStatus value fails to compile until it gets a color here
 * and a marker below.
 */
@ColorRes
fun DeviceStatus.getStatusColorId(): Int {
    return when (this) {
        DeviceStatus.OK -> R.color.colorGreen
        DeviceStatus.OLD -> R.color.colorOrange
        DeviceStatus.REMOVED -> R.color.colorGray
        DeviceStatus.BATTERY -> R.color.colorDeepRed
    }
}

fun DeviceStatus.getStatusDrawableId(): Int {
    return when (this) {
        DeviceStatus.OK -> R.drawable.marker_ok_24
        DeviceStatus.OLD -> R.drawable.marker_timer_sand_24
        DeviceStatus.REMOVED -> R.drawable.marker_removed_24
        DeviceStatus.BATTERY -> R.drawable.marker_battery_24
    }
}
