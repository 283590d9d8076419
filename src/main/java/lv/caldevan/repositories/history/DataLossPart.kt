/*
 * Immutable route part marking data loss, with start, end and distance.
 */
package lv.caldevan.repositories.history

import org.threeten.bp.OffsetDateTime

data class DataLossPart(
        val start: OffsetDateTime,
        val end: OffsetDateTime,
        val distance: Double
) : IRoutePart
