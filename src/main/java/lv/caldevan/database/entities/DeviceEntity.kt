/*
 * Holds one Room row per tracked device, covering its identity and on/GPS-check flags, sleep
 * timing, last battery, temperature and voltage reading, last known position with sensor type and
 * radius, and a removal flag.
 */
package lv.caldevan.database.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import lv.caldevan.core.cgps.BatteryLevel
import lv.caldevan.core.cgps.SensorType
import org.threeten.bp.LocalDateTime

/**
 * The unique index spans reg_no together with is_removed, so a registration number can exist at
 * most once per is_removed value; inserting a duplicate pair conflicts.
 */
@Entity(tableName = "device_info",
        indices = [
            Index(value = ["reg_no", "is_removed"], name = "u_reg_no", unique = true)
        ])
data class DeviceEntity(
        @PrimaryKey val id: Int,
        @ColumnInfo(name = "is_check_gps") val isCheckGps: Boolean,
        @ColumnInfo(name = "is_on") val isOn: Boolean,
        @ColumnInfo(name = "reg_no") val regNo: String,
        val name: String,
        @ColumnInfo(name = "last_update") val lastUpdate: LocalDateTime?,
        @ColumnInfo(name = "sleep_time_requested") val sleepTimeRequested: Int?,
        @ColumnInfo(name = "sleep_time_current") val sleepTimeCurrent: Int?,
        @ColumnInfo(name = "battery_level") val batteryLevel: BatteryLevel?,
        val temperature: Double?,
        val voltage: Double?,
        @ColumnInfo(name = "pos_time") val posTime: LocalDateTime?,
        @ColumnInfo(name = "pos_sensor_type") val posSensorType: SensorType?,
        @ColumnInfo(name = "pos_lat") val posLat: Double?,
        @ColumnInfo(name = "pos_lng") val posLng: Double?,
        @ColumnInfo(name = "pos_radius") val posRadius: Int?,
        @ColumnInfo(name = "is_removed") val isRemoved: Boolean
)
