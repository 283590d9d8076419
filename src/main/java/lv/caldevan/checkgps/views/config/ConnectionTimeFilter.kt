package lv.caldevan.checkgps.views.config

import io.reactivex.functions.Function

/**
 * With 86400 seconds in a day, an interval of 86400 or more maps to true.
 */
internal object ConnectionTimeFilter : Function<Int, Boolean> {
    // True when the interval is at least one day (in seconds)
    override fun apply(it: Int) = it >= 86400
}
