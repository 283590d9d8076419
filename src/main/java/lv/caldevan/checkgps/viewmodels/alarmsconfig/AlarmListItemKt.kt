/*
 * Maps a repository AlarmConfig to a list item, using state as mode and isLoud as isEmergency.
 */
package lv.caldevan.checkgps.viewmodels.alarmsconfig

import lv.caldevan.repositories.alarmsconfig.AlarmConfig

fun AlarmConfig.toListItem(): AlarmConfigListItem {
    return AlarmConfigListItem(id, getAlarmType(), state, isLoud)
}
