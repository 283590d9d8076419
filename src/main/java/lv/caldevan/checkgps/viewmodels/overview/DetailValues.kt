/*
 * Device detail values: id, check flag, title and registration number, plus a nullable battery
 * level, last data time, temperature and voltage.
 */
package lv.caldevan.checkgps.viewmodels.overview

import lv.caldevan.core.cgps.BatteryLevel

import org.threeten.bp.LocalDateTime

data class DetailValues(
    val id: Int,
    val isCheckGps: Boolean,
    val title: String,
    val regNo: String,
    val batteryLevel: BatteryLevel?,
    val lastData: LocalDateTime?,
    val temperature: Float?,
    val voltage: Float?
)
