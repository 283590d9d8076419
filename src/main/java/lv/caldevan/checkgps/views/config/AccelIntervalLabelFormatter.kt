/*
 * Turns a slider position into a label: value 2.0 picks the key at index 2 of predifinedIntervals,
 * in that map's iteration order, and shows its mapped value.
 */
package lv.caldevan.checkgps.views.config

import com.google.android.material.slider.LabelFormatter

internal object AccelIntervalLabelFormatter : LabelFormatter {
    override fun getFormattedValue(value: Float) = predifinedIntervals.getValue(predifinedIntervals.keys.toList()[value.toInt()])
}
