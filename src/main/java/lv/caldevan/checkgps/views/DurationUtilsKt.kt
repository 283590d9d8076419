/*
 * Splits a count of seconds into the requested units, largest first, and joins the non-zero parts
 * with spaces.
 */
package lv.caldevan.checkgps.views

/**
 * Useful to visualize time duration to user
 */
fun getHumanReadableDuration(seconds: Long, components: Array<DurationComponents>): String {
    val parts = ArrayList<String>()
    var totalSeconds = seconds

    // days
    if (components.contains(DurationComponents.DAYS)) {
        // Each included unit takes its whole share and removes it from totalSeconds, so smaller
        // units only get the remainder. For example, 90061 with all units gives "1 d 1 h 1 min 1
        // sec".
        val numDays = (totalSeconds / (24 * 3600)).toInt()

        if (numDays > 0) {
            parts.add("$numDays d")
        }

        totalSeconds -= (numDays * 24 * 3600)
    }

    // hours
    if (components.contains(DurationComponents.HOURS)) {
        // Without DAYS, hours are not capped at 24: 90061 with HOURS and MINUTES gives "25 h 1
        // min".
        val numHours = (totalSeconds / 3600).toInt()

        if (numHours > 0) {
            parts.add("$numHours h")
        }

        totalSeconds -= (numHours * 3600L)
    }

    // minutes
    if (components.contains(DurationComponents.MINUTES)) {
        val numMinutes = (totalSeconds / 60).toInt()

        if (numMinutes > 0) {
            parts.add("$numMinutes min")
        }

        totalSeconds -= (numMinutes * 60L)
    }

    // seconds
    if (components.contains(DurationComponents.SECONDS)) {
        if (totalSeconds > 0) {
            parts.add("$totalSeconds sec")
        }
    }

    return parts.joinToString(" ")
}
