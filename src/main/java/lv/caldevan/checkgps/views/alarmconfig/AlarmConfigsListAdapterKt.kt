/*
 * Picks the display label for an alarm config row from its type, and for fence alarms also from
 * its serialized mode. The JvmName annotation fixes the Java class name that holds this extension
 * function.
 */
@file:JvmName("AlarmConfigsListAdapterKt")

package lv.caldevan.checkgps.views.alarmconfig

import android.content.Context
import lv.caldevan.checkgps.viewmodels.alarmsconfig.ALARM_MODE_GEOFENCE_ENTER_AND_EXIT_SERIALIZED
import lv.caldevan.checkgps.viewmodels.alarmsconfig.ALARM_MODE_GEOFENCE_ENTER_SERIALIZED
import lv.caldevan.checkgps.viewmodels.alarmsconfig.ALARM_MODE_GEOFENCE_EXIT_SERIALIZED
import lv.caldevan.checkgps.viewmodels.alarmsconfig.AlarmConfigListItem
import lv.caldevan.checkgps.viewmodels.alarmsconfig.AlarmType
import lv.caldevan.checkgps.views.R

fun AlarmConfigListItem.getLabel(context: Context) = when (this.type) {
    AlarmType.MOVEMENT -> context.getString(R.string.alarms_config_type_movement)
    AlarmType.OTHER -> context.getString(R.string.alarms_config_type_other)
    // Fence alarms are labelled by mode. For example, a mode equal to
    // ALARM_MODE_GEOFENCE_EXIT_SERIALIZED gets the fence-exit string, and any mode matching none
    // of the three constants falls back to the generic geofence label.
    AlarmType.FENCE -> when (this.mode) {
        ALARM_MODE_GEOFENCE_ENTER_SERIALIZED -> context
                .getString(R.string.alarms_config_type_fence_enter)
        ALARM_MODE_GEOFENCE_EXIT_SERIALIZED -> context
                .getString(R.string.alarms_config_type_fence_exit)
        ALARM_MODE_GEOFENCE_ENTER_AND_EXIT_SERIALIZED -> context
                .getString(R.string.alarms_config_type_fence_enter_or_exit)
        else -> context.getString(R.string.alarms_config_type_geofence)
    }
}
