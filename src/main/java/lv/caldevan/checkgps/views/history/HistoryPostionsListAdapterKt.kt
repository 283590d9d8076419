/*
 * Extension functions that turn history data into display resources: a sensor type becomes a badge
 * drawable, and a battery level becomes a localized string. The JvmName annotation fixes the class
 * name that Java callers use.
 */
@file:JvmName("HistoryPostionsListAdapterKt")

package lv.caldevan.checkgps.views.history

import android.content.Context

import lv.caldevan.checkgps.viewmodels.history.HistoryItem
import lv.caldevan.checkgps.views.R
import lv.caldevan.core.cgps.BatteryLevel
import lv.caldevan.core.cgps.SensorType

/**
 * Any sensor value not listed, including new ones, falls back to the default icon.
 */
fun HistoryItem.getIconRes(): Int {
    return when (this.sensor) {
        SensorType.GPS -> R.drawable.pos_icon_gps
        SensorType.GOOGLE -> R.drawable.pos_icon_google
        SensorType.UNWIRED -> R.drawable.pos_icon_unwired
        SensorType.ULOC -> R.drawable.pos_icon_uloc
        else -> R.drawable.pos_icon_default
    }
}

fun BatteryLevel.getStringRepresentation(context: Context): String {
    // With no else branch, this when must cover every BatteryLevel value, so adding a level will
    // not compile until a branch is added.
    return when (this) {
        BatteryLevel.EMPTY -> context.getString(R.string.battery_empty)
        BatteryLevel.LOW -> context.getString(R.string.battery_low)
        BatteryLevel.MED -> context.getString(R.string.battery_middle)
        BatteryLevel.FULL -> context.getString(R.string.battery_full)
    }
}
