/*
 * True only while isWaitingUpdate and isOn are both true; either false gives false.
 */
package lv.caldevan.checkgps.views.config

import io.reactivex.functions.BiFunction

internal class StatusCombiner : BiFunction<Boolean, Boolean, Boolean> {
    override fun apply(isWaitingUpdate: Boolean, isOn: Boolean) = isWaitingUpdate && isOn
}
