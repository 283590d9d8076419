/*
 * Builds the navigation action from the advanced history screen to the period picker, carrying the
 * start and end as strings.
 */
package lv.caldevan.checkgps.views.history

import android.os.Bundle

import androidx.navigation.NavDirections

import lv.caldevan.checkgps.views.R

class AdvancedHistoryFragmentDirections private constructor() {
    /**
     * Private, so the action can only be made through actionPickPeriodFromAdvanced. getArguments
     * packs both strings under "start" and "end".
     */
    private data class ActionPickPeriodFromAdvanced(val start: String, val end: String) : NavDirections {
        override fun getActionId(): Int = R.id.action_pick_period_from_advanced

        override fun getArguments(): Bundle {
            val output = Bundle()
            output.putString("start", start)
            output.putString("end", end)
            return output
        }
    }

    companion object {
        fun actionPickPeriodFromAdvanced(start: String, end: String): NavDirections =
                ActionPickPeriodFromAdvanced(start, end)
    }
}
