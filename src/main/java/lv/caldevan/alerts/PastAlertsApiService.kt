/*
 * Retrofit endpoint returning the sent alerts between two dates as a Single list of DTOs; passing
 * null for vcars leaves out the vcar_ids query parameter.
 */
package lv.caldevan.alerts

import io.reactivex.Single
import lv.caldevan.core.network.Json
import retrofit2.http.GET
import retrofit2.http.Query

interface PastAlertsApiService {
    @Json
    @GET("index.php?tool=easyLogistics&subtool=skyfms_alerts&action=get_sent_alert_json&silent=1")
    fun getSentAlerts(
        @Query("date_from") from: String,
        @Query("date_to") to: String,
        @Query("vcar_ids") vcars: String?,
    ): Single<List<SentAlertDTO>>
}
