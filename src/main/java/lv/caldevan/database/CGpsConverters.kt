/*
 * Room type converters that store BatteryLevel and SensorType columns as strings through the
 * toSerialized, toBatteryLevel and toSensorType extensions, with null mapping to null in both
 * directions.
 */
package lv.caldevan.database

import androidx.room.TypeConverter
import lv.caldevan.core.cgps.BatteryLevel
import lv.caldevan.core.cgps.SensorType
import lv.caldevan.core.cgps.toBatteryLevel
import lv.caldevan.core.cgps.toSensorType
import lv.caldevan.core.cgps.toSerialized

class CGpsConverters {
    @TypeConverter fun batteryLevelToString(value: BatteryLevel?) = value?.toSerialized()
    @TypeConverter fun stringToBatteryLevel(value: String?) = value?.toBatteryLevel()
    @TypeConverter fun sensorTypeToString(value: SensorType?) = value?.toSerialized()
    @TypeConverter fun stringToSensorType(value: String?) = value?.toSensorType()
}
