/*
 * Extension shortcuts that reuse the LocalDate parsing and formatting in CommonConverters.
 */
@file:JvmName("CommonConvertersKt")

package lv.caldevan.database

import org.threeten.bp.LocalDate

fun String.toLocalDate() = CommonConverters().dateFromString(this)
fun LocalDate.toSerializedDate() = CommonConverters().dateToString(this)
