/*
 * Declares Retrofit calls that read a device configuration by registration number and write it by
 * vcar id. The four posting calls all target the save_checkgps_config action and differ only in
 * the query parameters they add.
 */
package lv.caldevan.networking.services

import io.reactivex.Completable
import io.reactivex.Single

import lv.caldevan.core.network.Json
import lv.caldevan.networking.dto.CGPSConfigDTO

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface CGPSService {

    /**
     * Looks up by reg_no, while every posting call in this interface identifies the device by
     * vcar_id instead.
     */
    @Json
    @GET("index.php?tool=easyMap&subtool=google&action=get_checkgps_config&silent=1")
    fun getConfig(@Query("reg_no") regNo: String): Single<CGPSConfigDTO>

    /**
     * All eleven values travel as query parameters; the on/off settings are Ints, and wakeupTime
     * and accelType are passed through as strings.
     */
    @POST("index.php?tool=easyMap&subtool=google&action=save_checkgps_config&silent=1")
    fun saveConfig(
            @Query("vcar_id") vcarId: Int,
            @Query("device_name") name: String,
            @Query("use_only_gps_positions") onlyGps: Int,
            @Query("user_sleep_time_value") sleepInterval: Int,
            @Query("user_sync_wake_minutes") wakeupTime: String,
            @Query("user_accelerometer_wakeup") isAccelWakeupAllDay: Int,
            @Query("user_1st_accelerometer_wakeup") isAccelWakeupCustom: Int,
            @Query("accelerometer_sleep_time_value") accelSleepInterval: Int,
            @Query("accelerometer_wakeup_setting") accelType: String,
            @Query("user_1st_activate_minutes") activateMinutes: Int,
            @Query("user_1st_deactivate_minutes") deactivateMinutes: Int
    ): Completable

    /**
     * Sends only vcar_id and device_name to the same action as saveConfig.
     */
    @POST("index.php?tool=easyMap&subtool=google&action=save_checkgps_config&silent=1")
    fun saveBasicConfig(
            @Query("vcar_id") vcarId: Int,
            @Query("device_name") name: String
    ): Completable

    /**
     * powerOff and powerOn differ only in the fixed user_button_config_value written into the URL.
     */
    @POST("index.php?tool=easyMap&subtool=google&silent=1&action=save_checkgps_config&user_button_config_value=3")
    fun powerOff(@Query("vcar_id") vcarId: Int): Completable

    @POST("index.php?tool=easyMap&subtool=google&silent=1&action=save_checkgps_config&user_button_config_value=1")
    fun powerOn(@Query("vcar_id") vcarId: Int): Completable
}
