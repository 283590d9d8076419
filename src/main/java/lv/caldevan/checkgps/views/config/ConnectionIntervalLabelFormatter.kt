/*
 * Maps a slider position to its label: the float is truncated to an index into
 * predifinedIntervals' key list, and a position past the last key throws.
 */
package lv.caldevan.checkgps.views.config

import com.google.android.material.slider.LabelFormatter

internal object ConnectionIntervalLabelFormatter : LabelFormatter {
    override fun getFormattedValue(value: Float) = predifinedIntervals.getValue(predifinedIntervals.keys.toList()[value.toInt()])
}
