package lv.caldevan.checkgps.viewmodels.alarmsconfig

/**
 * Row data for one alarm config: id, type, optional mode, and emergency flag.
 */
data class AlarmConfigListItem(
    val id: Int,
    val type: AlarmType,
    val mode: String?,
    val isEmergency: Boolean
)
