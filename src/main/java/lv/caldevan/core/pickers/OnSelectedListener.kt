package lv.caldevan.core.pickers

import org.threeten.bp.LocalDate

/**
 * Receives the period that a PeriodPickerDialogFragment confirms.
 */
interface OnSelectedListener {
    /**
     * Both are whole days with no time of day.
     */
    fun onSelected(start: LocalDate, end: LocalDate)
}
