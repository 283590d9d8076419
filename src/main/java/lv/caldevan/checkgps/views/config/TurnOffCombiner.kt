/*
 * True when isOn holds and no turn-off is executing; for example (true, true) gives false.
 */
package lv.caldevan.checkgps.views.config

import io.reactivex.functions.BiFunction

internal class TurnOffCombiner : BiFunction<Boolean, Boolean, Boolean> {
    override fun apply(isOn: Boolean, isTurnOffExecuting: Boolean) = isOn && !isTurnOffExecuting
}
