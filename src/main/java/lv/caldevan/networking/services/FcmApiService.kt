/*
 * Registers a messaging token with the server by sending the token, uuid and app name as query
 * parameters and reading back a status flag.
 */
package lv.caldevan.networking.services

import io.reactivex.Single

import lv.caldevan.core.network.Json

import retrofit2.http.POST
import retrofit2.http.Query

interface FcmApiService {

    @Json
    @POST("index.php?silent=1&tool=easyDeliver&subtool=messaging&action=register_gcm")
    fun storeToken(@Query("reg_id") token: String,
                   @Query("uuid") uuid: String,
                   @Query("app") app:String): Single<FcmStoreResponse>
}
