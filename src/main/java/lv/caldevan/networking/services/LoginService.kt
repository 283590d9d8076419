/*
 * Checks the current login state and logs in, both returning a LoginStatusDTO from the same
 * LoginApi endpoint.
 */
package lv.caldevan.networking.services

import io.reactivex.Single

import lv.caldevan.core.network.Json
import lv.caldevan.networking.dto.LoginStatusDTO

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface LoginService {

    @Json
    @GET("index.php?app=LoginApi&silent=1")
    fun checkLogin(): Single<LoginStatusDTO>

    /**
     * FormUrlEncoded puts user and pass in the POST body rather than the URL; authorising=1 is the
     * only query difference from checkLogin.
     */
    @Json
    @FormUrlEncoded
    @POST("index.php?app=LoginApi&silent=1&authorising=1")
    fun login(@Field("user") username: String, @Field("pass") password: String): Single<LoginStatusDTO>
}
