/*
 * Declares the Retrofit calls for listing, saving and deleting alarms, each returning an RxJava
 * type that runs its request when subscribed.
 */
package lv.caldevan.networking.services

import io.reactivex.Completable
import io.reactivex.Single

import lv.caldevan.core.network.Json
import lv.caldevan.networking.dto.AlarmDTO
import lv.caldevan.networking.dto.CreateAlarmResponseDTO

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AlarmsApiService {

    @Json
    @GET("index.php?tool=easyLogistics&subtool=skyfms_alerts&action=get_alerts&silent=1")
    fun getAlarms() : Single<List<AlarmDTO>>

    /**
     * Creating and updating post to the same save_alert URL and differ only in whether alert_id is
     * sent. isCall is an Int, so the caller passes a number rather than a boolean.
     */
    @Json
    @POST("index.php?tool=easyLogistics&subtool=checkgps_alerts&action=save_alert&dont_force_vcars=1&inputform_carpanel_multiple=1&emails&phones&silent=1")
    fun createAlarm(@Query("carname") regNo: String,
                    @Query("alert_type") type: String,
                    @Query("alert_config[working_from]") timeframeFrom: Int,
                    @Query("alert_config[working_to]") timeframeTo: Int,
                    @Query("alert_config[loud_fcm]") isCall: Int) : Single<CreateAlarmResponseDTO>

    /**
     * Same request as createAlarm, with alert_id added as an extra query parameter.
     */
    @Json
    @POST("index.php?tool=easyLogistics&subtool=checkgps_alerts&action=save_alert&dont_force_vcars=1&inputform_carpanel_multiple=1&emails&phones&silent=1")
    fun updateAlarm(@Query("alert_id") alarmId: Int,
                    @Query("carname") regNo: String,
                    @Query("alert_type") type: String,
                    @Query("alert_config[working_from]") timeframeFrom: Int,
                    @Query("alert_config[working_to]") timeframeTo: Int,
                    @Query("alert_config[loud_fcm]") isCall: Int) : Single<CreateAlarmResponseDTO>

    /**
     * Completable ignores any response body, so only success or error reaches the subscriber.
     */
    @GET("index.php?tool=easyLogistics&silent=1&subtool=skyfms_alerts&action=delete_alert")
    fun removeAlarm(@Query("alert_id") id: Int) : Completable
}
