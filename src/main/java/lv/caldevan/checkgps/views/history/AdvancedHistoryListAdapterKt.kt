/*
 * Formats the duration of a stop or a drive as text through getHumanReadableDuration, asking in
 * both cases for days, hours and minutes as components. The adapter shows a blank result as < 1
 * min.
 */
package lv.caldevan.checkgps.views.history

import lv.caldevan.checkgps.views.DurationComponents
import lv.caldevan.checkgps.views.getHumanReadableDuration
import lv.caldevan.repositories.history.DrivePart
import lv.caldevan.repositories.history.StoppingPart
import lv.caldevan.repositories.history.duration

fun StoppingPart.getDurationText() = getHumanReadableDuration(duration,
    arrayOf(DurationComponents.DAYS, DurationComponents.HOURS, DurationComponents.MINUTES)
)

fun DrivePart.getDurationText() = getHumanReadableDuration(duration,
    arrayOf(DurationComponents.DAYS, DurationComponents.HOURS, DurationComponents.MINUTES)
)
