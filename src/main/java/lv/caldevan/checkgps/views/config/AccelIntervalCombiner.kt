/*
 * True only when isAccelInterval and isOn hold and isAroundTheClock does not; for example (true,
 * true, true) gives false.
 */
package lv.caldevan.checkgps.views.config

import io.reactivex.functions.Function3

internal class AccelIntervalCombiner :
    Function3<Boolean, Boolean, Boolean, Boolean> {
    override fun apply(isAccelInterval: Boolean, isAroundTheClock: Boolean, isOn: Boolean) = isAccelInterval && !isAroundTheClock && isOn
}
