/*
 * Groups an alarm type, a start and end time, and a call flag.
 */
package lv.caldevan.repositories.alarmsconfig

data class AlarmConfigFormValues(
        val alarmType: String,
        val timeframeStart: Int,
        val timeframeEnd: Int,
        val isCall: Boolean
)
