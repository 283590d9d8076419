/*
 * Bundles a start and an end LocalDate into one value with data-class equality.
 */
package lv.caldevan.checkgps.viewmodels.history

import org.threeten.bp.LocalDate

data class DateRange(
        val start: LocalDate,
        val end: LocalDate
)
