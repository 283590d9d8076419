package lv.caldevan.checkgps.views.periodpicker

/**
 * Key under which the picker delivers its chosen period result.
 */
const val KEY_SELECT_PERIOD_RESULT = "key_select_period_result"
