/*
 * Outcomes of PeriodPickerViewModel's date checks; only OK means valid.
 */
package lv.caldevan.checkgps.viewmodels

enum class PeriodValidityState {
  OK,
  ERROR_START_LARGER,
  ERROR_TOO_LONG,
  ERROR_FUTURE
}
