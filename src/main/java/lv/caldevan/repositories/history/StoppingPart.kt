/*
 * Holds one numbered stop with its optional site name and address, its time span and its
 * coordinates.
 */
package lv.caldevan.repositories.history

import org.threeten.bp.OffsetDateTime

data class StoppingPart (
    val number: Int,
    val siteName : String?,
    val address: String?,
    val start: OffsetDateTime,
    val end: OffsetDateTime,
    val lat: Double,
    val lng: Double
) : IRoutePart
