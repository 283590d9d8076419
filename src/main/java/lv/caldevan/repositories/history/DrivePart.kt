/*
 * Immutable route part for driving, with start, end and distance.
 */
package lv.caldevan.repositories.history

import org.threeten.bp.OffsetDateTime

data class DrivePart(
    val start: OffsetDateTime,
    val end: OffsetDateTime,
    val distance: Double
) : IRoutePart
