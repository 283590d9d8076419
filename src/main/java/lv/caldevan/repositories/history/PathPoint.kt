/*
 * Holds one timed path coordinate; the DTO's lon becomes lng, and its date string is parsed with
 * historyParseTimeFormat.
 */
package lv.caldevan.repositories.history

import lv.caldevan.networking.dto.PathPointDTO
import org.threeten.bp.LocalDateTime

data class PathPoint(
        val lat: Double,
        val lng: Double,
        val time: LocalDateTime )


fun PathPointDTO.toPathPoint() = PathPoint(
        lat = this.lat,
        lng = this.lon,
        time = LocalDateTime.from(historyParseTimeFormat.parse(this.date)))
