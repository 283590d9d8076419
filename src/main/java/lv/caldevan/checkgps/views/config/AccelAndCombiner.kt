/*
 * Combines two flags into one: true only when isAccelInterval and isOn are both true.
 */
package lv.caldevan.checkgps.views.config

import io.reactivex.functions.BiFunction

internal class AccelAndCombiner : BiFunction<Boolean, Boolean, Boolean> {
    override fun apply(isAccelInterval: Boolean, isOn: Boolean) = isAccelInterval && isOn
}
