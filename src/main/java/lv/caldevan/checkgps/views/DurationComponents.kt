/*
 * Units that getHumanReadableDuration may include when it splits a duration.
 */
package lv.caldevan.checkgps.views

enum class DurationComponents {
    DAYS,
    HOURS,
    MINUTES,
    SECONDS
}
