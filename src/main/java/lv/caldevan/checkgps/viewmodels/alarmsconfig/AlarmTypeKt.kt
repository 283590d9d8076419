/*
 * Converts between AlarmType and the event strings stored in alarm configs. Reading accepts any
 * string, while serialized() throws for OTHER, so only MOVEMENT and FENCE round-trip.
 */
package lv.caldevan.checkgps.viewmodels.alarmsconfig

import lv.caldevan.repositories.alarmsconfig.AlarmConfig

val ALARM_MOVEMENT_SERIALIZED = "checkgps_movement"
val ALARM_GEOFENCE_SERIALIZED = "fence"

val ALARM_MODE_GEOFENCE_ENTER_SERIALIZED = "entering"
val ALARM_MODE_GEOFENCE_EXIT_SERIALIZED = "exiting"
val ALARM_MODE_GEOFENCE_ENTER_AND_EXIT_SERIALIZED = "entering_or_exiting"

// Unknown events map to OTHER
fun AlarmConfig.getAlarmType(): AlarmType =
    when (event) {
        ALARM_MOVEMENT_SERIALIZED -> AlarmType.MOVEMENT
        ALARM_GEOFENCE_SERIALIZED -> AlarmType.FENCE
        else -> AlarmType.OTHER
    }

fun AlarmType.serialized(): String {
    return when (this) {
        AlarmType.MOVEMENT -> ALARM_MOVEMENT_SERIALIZED
        AlarmType.FENCE -> ALARM_GEOFENCE_SERIALIZED
        else -> throw Exception("unrecognized alarm type")
    }
}

fun String.deserializeAlarmType(): AlarmType {
    return when (this) {
        ALARM_MOVEMENT_SERIALIZED -> AlarmType.MOVEMENT
        ALARM_GEOFENCE_SERIALIZED -> AlarmType.FENCE
        else -> AlarmType.OTHER
    }
}
