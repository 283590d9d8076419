/*
 * Fetches the client configuration as parsed JSON and the bare index.php page as a string, with no
 * parameters on either call.
 */
package lv.caldevan.networking.services

import io.reactivex.Single

import lv.caldevan.core.network.Json
import lv.caldevan.networking.dto.ClientConfigDTO

import retrofit2.http.GET

interface ConfigService {

    @Json
    @GET("index.php?silent=1&tool=easyMap&subtool=google&action=get_client_config")
    fun getClientConfig(): Single<ClientConfigDTO>

    @GET("index.php")
    fun getMainPage(): Single<String>
}
