/*
 * Builds a SelectedTime (hours, minutes) from an "H:M" string or from a count of minutes or
 * seconds.
 */
package lv.caldevan.checkgps.viewmodels

fun String.toSelectedTime(): SelectedTime {
    val splitted = this.split(":")
    return SelectedTime(splitted[0].toInt(), splitted[1].toInt())
}

fun Int.toSelectedTime(seconds: Boolean = false): SelectedTime {
    // Seconds drop to whole minutes; e.g. 3725 seconds gives 62 minutes, so 1 hour 2 minutes.
    val totalMinutes = if (seconds) { this / 60 } else { this }
    val hours = totalMinutes / 60
    return SelectedTime(
        hours,
        totalMinutes - hours * 60
    )
}
