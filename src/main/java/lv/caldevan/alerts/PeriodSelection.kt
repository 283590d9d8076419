/*
 * Holds the start and end dates of a selected alert period.
 */
package lv.caldevan.alerts

import org.threeten.bp.LocalDate

data class PeriodSelection(val start: LocalDate, val end: LocalDate)
