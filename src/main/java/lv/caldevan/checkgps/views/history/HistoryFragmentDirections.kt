/*
 * Builds the navigation action from the history screen to the period picker, carrying the start
 * and end as strings.
 */
package lv.caldevan.checkgps.views.history

import android.os.Bundle

import androidx.navigation.NavDirections

import lv.caldevan.checkgps.views.R

class HistoryFragmentDirections private constructor() {
    /**
     * Private, so the action is only made through actionPickPeriod. getArguments puts the strings
     * under "start" and "end".
     */
    private data class ActionPickPeriod(val start: String, val end: String): NavDirections {
        override fun getActionId(): Int = R.id.action_pick_period

        override fun getArguments(): Bundle {
            val output = Bundle()
            output.putString("start", start)
            output.putString("end", end)
            return output
        }
    }

    companion object {
        fun actionPickPeriod(start: String, end: String): NavDirections = ActionPickPeriod(start, end)
    }
}
