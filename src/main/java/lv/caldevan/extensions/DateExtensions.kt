/*
 * Turns dates, millisecond spans and day counts into localized labels for today, yesterday,
 * tomorrow, days ago, days until and overdue. Each entry point reduces its input to a whole-day
 * difference from now. That difference goes to daysToDaysAgoString or daysToDueString, which pick
 * the string or plural resource. Past-facing callers subtract the value from now, and due-facing
 * callers subtract now from the value, so a positive count means past for one and future for the
 * other.
 */
package lv.caldevan.extensions

import android.content.Context
import java.util.Date
import kotlin.math.abs
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

fun LocalDate.formatToHuman(context: Context, relativeNames: Boolean = true): String {
    return if (relativeNames && isEqual(LocalDate.now())) {
        context.getString(R.string.common_today)
    } else if (relativeNames && isEqual(LocalDate.now().minusDays(1))) {
        context.getString(R.string.common_yesterday)
    } else {
        format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
    }
}

/**
 * Integer division truncates toward zero, so 36 hours gives 1 and minus 36 hours gives -1.
 */
fun Long.millisToDays() = this / (1000 * 60 * 60 * 24)

fun Long.millisToDaysAgoString(context: Context) = millisToDays().daysToDaysAgoString(context)

fun Long.daysToDaysAgoString(context: Context) =
    if (this == 0L) {
        context.getString(R.string.common_today)
    } else if (this == 1L) {
        context.getString(R.string.common_yesterday)
    } else {
        // The quantity picks the plural form, and any count other than 0 or 1, negative ones
        // included, lands here.
        context.resources.getQuantityString(R.plurals.common_x_days_ago, toInt(), toInt())
    }

fun Date.toDaysAgoString(context: Context) = ((Date().time - time).millisToDaysAgoString(context))

fun LocalDate.toDaysAgoString(context: Context) =
    (LocalDate.now().toEpochDay() - toEpochDay()).daysToDaysAgoString(context)

fun LocalDate.toDueString(context: Context) =
    (toEpochDay() - LocalDate.now().toEpochDay()).daysToDueString(context)

fun Long.daysToDueString(context: Context) =
    if (this < 0) {
        // The sign is dropped for display, so -3 shows as overdue by 3 days.
        context.resources.getQuantityString(R.plurals.common_overdue_x_days, abs(toInt()), abs(this))
    } else if (this == 0L) {
        context.getString(R.string.common_today)
    } else if (this == 1L) {
        context.getString(R.string.common_tomorrow)
    } else {
        context.resources.getQuantityString(R.plurals.common_in_x_days, toInt(), this)
    }

fun Long.millisToDueString(context: Context) =
    millisToDays().daysToDueString(context)

fun Date.toDueString(context: Context) =
    (time - Date().time).millisToDueString(context)
