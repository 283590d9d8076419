/*
 * Holds a device configuration decoded by Gson from JSON, mostly as pairs of a current_ and a
 * user_ value for one setting, plus update timing, battery flags and an image source. The
 * @SerializedName keys contain dots, so a renamed property must keep its annotation with the exact
 * JSON key, while unannotated properties such as last_update are matched by their own names.
 */
package lv.caldevan.networking.dto

import com.google.gson.annotations.SerializedName

/**
 * Gson fills fields by reflection, so a key absent from the JSON leaves a non-null Int at zero or
 * a String at null rather than failing; only the three timing Longs and image_src are declared
 * nullable.
 */
data class CGPSConfigDTO(
    val waitingForUpdate: Boolean,

    @SerializedName("current_Sleep.Time")
    val currentSleepTime: Int,
    @SerializedName("user_Sleep.Time")
    val userSleepTime: Int,

    @SerializedName("current_Button.Config")
    val currentButtonConfig: Int,
    @SerializedName("user_Button.Config")
    val userButtonConfig: Int,

    @SerializedName("current_Accelerometer.WakeupConfig")
    val currentAccelerometerWakeupConfig: Int,
    @SerializedName("user_Accelerometer.WakeupConfig")
    val userAccelerometerWakeupConfig: Int,

    @SerializedName("current_Sync.Wake.Minutes")
    val currentSyncWakeMinutes: String,
    @SerializedName("user_Sync.Wake.Minutes")
    val userSyncWakeMinutes: String,

    @SerializedName("current_1st.Activate.Minutes")
    val currentActivateMinutes1: Int,
    @SerializedName("user_1st.Activate.Minutes")
    val userActivateMinutes1: Int,

    @SerializedName("current_1st.Deactivate.Minutes")
    val currentDeactivateMinutes1: Int,
    @SerializedName("user_1st.Deactivate.Minutes")
    val userDeactivateMinutes1: Int,

    @SerializedName("current_1st.Accelerometer.WakeupConfig")
    val currentAccelerometerWakeupConfig1: Int,
    @SerializedName("user_1st.Accelerometer.WakeupConfig")
    val userAccelerometerWakeupConfig1: Int,

    @SerializedName("current_1st.Sleep.Time")
    val currentSleepTime1: Int,
    @SerializedName("user_1st.Sleep.Time")
    val userSleepTime1: Int,

    @SerializedName("current_Accelerometer.Sleep.Time")
    val currentAccelerometerSleepTime: Int,
    @SerializedName("user_Accelerometer.Sleep.Time")
    val userAccelerometerSleepTime: Int,

    @SerializedName("accelerometer_Sleep.Time")
    val accelerometerSleepTime: Int,

    val last_update: Long?,
    val expected_update: Long?,
    val time_to_next_update: Long?,

    val battery_level: String,
    val config_version: Int,

    val use_only_gps_positions: Boolean,
    val battery_changed_recently: Boolean,
    val battery_critically_low: Boolean,
    val image_src: String?
)
