/*
 * Builds the navigation directions used to leave the alarm config list. Each companion factory
 * wraps its arguments in a private NavDirections data class. That class's getActionId names the
 * navigation action, and its getArguments packs the fields into a new Bundle. The Bundle keys must
 * match the argument names on the destination, because the receiving screen reads its values by
 * these exact strings.
 */
package lv.caldevan.checkgps.views.alarmconfig

import android.os.Bundle
import androidx.navigation.NavDirections
import lv.caldevan.checkgps.views.R

/**
 * The private constructor means no instance is ever made, so callers reach the directions only
 * through the companion factories.
 */
class AlarmConfigListFragmentDirections private constructor() {
    private data class ActionEditAlarm(
        val alarmId: Int,
        val regNo: String,
        val type: String
    ) : NavDirections {
        override fun getActionId() = R.id.action_edit_alarm

        override fun getArguments() = Bundle().apply {
            putInt("alarmId", this@ActionEditAlarm.alarmId)
            putString("regNo", this@ActionEditAlarm.regNo)
            putString("type", this@ActionEditAlarm.type)
        }
    }

    /**
     * Adding has no existing alarm, so unlike the edit action this carries no alarmId key.
     */
    private data class ActionAddAlarm(
        val regNo: String,
        val type: String
    ) : NavDirections {
        override fun getActionId() = R.id.action_add_alarm

        override fun getArguments() = Bundle().apply {
            putString("regNo", this@ActionAddAlarm.regNo)
            putString("type", this@ActionAddAlarm.type)
        }
    }

    companion object {
        fun actionEditAlarm(
            alarmId: Int,
            regNo: String,
            type: String
        ): NavDirections = ActionEditAlarm(alarmId, regNo, type)

        fun actionAddAlarm(regNo: String, type: String): NavDirections = ActionAddAlarm(regNo,
                type)
    }
}
