/*
 * Builds one shared HTTP stack for the app: a cookie-persisting OkHttp client, two Retrofit
 * builders, and the service interfaces created from them. Requests pass through an interceptor
 * that publishes network or server trouble to a subject that callers can observe. Services made
 * with the reauth builder react to a 401 or 403 by running a shared re-login from the stored
 * credentials, which also syncs the FCM token. A login that reports bad credentials emits on a
 * trigger that callers watch to ask the user to log in by hand.
 */
package lv.caldevan.networking

import android.content.Context
import android.util.Log
import com.franmontiel.persistentcookiejar.ClearableCookieJar
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.GsonBuilder
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.io.IOException
import java.util.concurrent.TimeUnit
import lv.caldevan.alerts.PastAlertsApiService
import lv.caldevan.core.prefs.Prefs
import lv.caldevan.core.singletons.SingletonHolder
import lv.caldevan.extensions.safeLet
import lv.caldevan.networking.services.AlarmsApiService
import lv.caldevan.networking.services.CGPSService
import lv.caldevan.networking.services.CarsService
import lv.caldevan.networking.services.ConfigService
import lv.caldevan.networking.services.FcmApiService
import lv.caldevan.networking.services.LoginService
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.converter.simplexml.SimpleXmlConverterFactory

class HttpApi private constructor(applicationContext: Context) {
    /**
     * The holder is built from the application context, so the instance never keeps an Activity
     * alive.
     */
    companion object : SingletonHolder<HttpApi, Context>({ HttpApi(it.applicationContext) })

    /**
     * Read afresh on each re-login, so setUserCredentials takes effect on the next 401/403 without
     * rebuilding any service.
     */
    var credentials: StoredCredentials? = null

    private val prefs by lazy {
        Prefs.getInstance(applicationContext)
    }

    private lateinit var cookieJar: ClearableCookieJar

    /**
     * The cookie jar must be assigned here, before the lazy httpClient is first read, or
     * cookieJar(cookieJar) would hit an uninitialized lateinit.
     */
    init {
        initCookieJar(applicationContext)
    }

    /**
     * Emits 1 each time a re-login ends in FAILED_BAD_CREDS; being a PublishSubject, only current
     * subscribers see it.
     */
    internal val badCredsTrigger = PublishSubject.create<Int>()
    /**
     * Starts at NONE and replays the latest state to each new subscriber.
     */
    internal val networkServerIssuesSubject = BehaviorSubject.createDefault(Issue.NONE)

    /**
     * Network logger
     */
    private val loggingInterceptor by lazy {
        // Added first in the chain, but at level NONE it logs nothing.
        HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.NONE
        }
    }

    private val networkServerIssueInterceptor by lazy {
        // Every response resets the state: a 5xx status publishes SERVER and any other status
        // publishes NONE, so one good call clears an earlier SERVER.
        Interceptor {

            val request = it.request()
            try {
                val response = it.proceed(request)
                val code = response.code

                (500..599).contains(code).let { isServerError ->
                    networkServerIssuesSubject.onNext(if (isServerError) Issue.SERVER else Issue.NONE)
                }

                response
            } catch (e: IOException) {
                // IOExceptions with the message "Canceled" or "Socket closed" are not reported as
                // NETWORK; any other IOException is.
                if (e.message != "Canceled" && e.message != "Socket closed") {
                    networkServerIssuesSubject.onNext(Issue.NETWORK)
                }
                // Rethrown so the caller still sees the failure after it is published.
                throw e
            }
        }
    }

    val httpClient by lazy {
        OkHttpClient.Builder().apply {
            addInterceptor(loggingInterceptor)
            addInterceptor(networkServerIssueInterceptor)
            cookieJar(cookieJar)
            // Reads may take up to 90 s and writes up to 60 s before OkHttp fails the call.
            readTimeout(90, TimeUnit.SECONDS)
            writeTimeout(60, TimeUnit.SECONDS)

        }.build()
    }


    fun initCookieJar(context: Context) {
        cookieJar = PersistentCookieJar(SetCookieCache(), SharedPrefsCookiePersistor(context))
    }

    fun clearCookies() {
        cookieJar.clear()
        (httpClient.cookieJar as PersistentCookieJar).clear()
        Log.d(TAG, "cookies cleared")
    }

    val subdomain = "www"
    val host = "fleetportal.example"
    val suffix = "client_www"

    /**
     * The portal's address; the system property "checkgps.portal" points the app at another one.
     */
    private val portal = System.getProperty("checkgps.portal") ?: "https://$subdomain.$host"

    /**
     * One Gson instance is shared by both converter chains.
     */
    val gson by lazy { GsonBuilder().create() }

    private val retrofitBuilder by lazy {
        // Scalars converter comes first, so String bodies skip MultiConverter; other types go to
        // the Gson or SimpleXML converter inside it.
        Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(MultiConverter(
                        GsonConverterFactory.create(gson),
                        SimpleXmlConverterFactory.createNonStrict()
                        ))
    }

    val reauthSingleton by lazy {
        // share() lets concurrent 401/403 failures join one login run; a subscriber arriving after
        // it completes starts a fresh run. When safeLet yields null, as with absent credentials,
        // the result is FAILED_BAD_CREDS without a request.
        Flowable.just(Unit).flatMapSingle {
            credentials?.username.safeLet(credentials?.password) { u, p ->
                loginService.login(u,p).flatMap { loginInfo ->
                    if (loginInfo.loginStatus == "AUTHENTICATED" && loginInfo.passwordStatus == "VALID") {
                        // After a successful login the outcome hinges on the FCM sync: true gives
                        // OK, false gives FAILED.
                        syncFcmToken()
                                .doOnSuccess { if (it) Log.d(TAG, "fcm ok") else Log.e(TAG, "fcm FAIL") }
                                .map { if (it) ReauthResult.OK else ReauthResult.FAILED }
                    } else
                        Single.just(ReauthResult.FAILED_BAD_CREDS)
                }.onErrorReturn {
                    // Any error from login or the FCM sync becomes FAILED, not FAILED_BAD_CREDS,
                    // so the manual-login trigger does not fire.
                    ReauthResult.FAILED // <- ca reauth failed
                }
            } ?: Single.just(ReauthResult.FAILED_BAD_CREDS)
        }.doOnNext {
            Log.d(TAG, "# reauth result #")
            if (it == ReauthResult.FAILED_BAD_CREDS)
                badCredsTrigger.onNext(1)
        }.share()
    }

    private val retrofitReauthBuilder by lazy {
        Retrofit.Builder()
                .addCallAdapterFactory(RxJava2ReauthCallAdapterFactory
                        .create(
                                reauthSingleton.map { reauthResult ->
                                    when (reauthResult) {
                                        // Only OK maps to true; the two failure results throw, so
                                        // the reauth stream errors instead of emitting.
                                        ReauthResult.OK -> {
                                            Log.d(TAG,"ca reauth success. should repeat the preivously 403d call now")
                                            true
                                        }
                                        ReauthResult.FAILED -> throw Exception("ca reauth failed")
                                        ReauthResult.FAILED_BAD_CREDS -> throw Exception("ca reauth failed with bad creds")
                                    }
                                },
                                {
                                    // Only HTTP 401 and 403 start a re-login; other statuses and
                                    // non-HTTP errors pass through unchanged.
                                    if (it is HttpException) {
                                        Log.d(TAG, "code was "+it.code() +". should try reauth?")
                                        it.code() == 403 || it.code() == 401
                                    } else false
                                },
                                1
                        )
                )
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(MultiConverter(
                        GsonConverterFactory.create(gson),
                        SimpleXmlConverterFactory.createNonStrict()))
    }

    /**
     * Replaces any earlier pair; nothing is checked until the next re-login.
     */
    fun setUserCredentials(user: String, password: String) {
        credentials = StoredCredentials(user, password)
    }

    fun isManualLoginRequired(): Observable<Int> = badCredsTrigger
    fun isIssue(): Observable<Issue> = networkServerIssuesSubject

    enum class ReauthResult {
        OK,
        FAILED,
        FAILED_BAD_CREDS
    }

    enum class Issue {
        NONE,
        NETWORK,
        SERVER
    }

    /**
     * Login uses the plain builder, so a 401/403 from login itself never starts reauthSingleton;
     * the other services below use the reauth builder.
     */
    val loginService: LoginService by lazy { createService(LoginService::class.java) }
    val clientConfigService: ConfigService by lazy { createReauthService(ConfigService::class.java) }
    val carsService: CarsService by lazy { createReauthService(CarsService::class.java) }
    val pastAlertsService: PastAlertsApiService by lazy { createReauthService(PastAlertsApiService::class.java) }
    val alarmsService: AlarmsApiService by lazy { createReauthService(AlarmsApiService::class.java) }
    val cgpsService: CGPSService by lazy { createReauthService(CGPSService::class.java) }
    val fcmService: FcmApiService by lazy { createReauthService(FcmApiService::class.java) }

    fun syncFcmToken(): Single<Boolean> =
            Single.just(Unit).flatMap {
                Log.d(TAG, "checking fcm token...")
                (if (prefs.fcmTokenSent) {
                    // Once the server has accepted a token, later syncs return true without a
                    // request.
                    Single.just(true)
                } else {
                    FirebaseInstanceId.getInstance().token?.let { token ->
                        Log.d(TAG, "<- send fcm token")
                        fcmService.storeToken(token, prefs.uuid, fcmApp)
                                .subscribeOn(Schedulers.io())
                                .map {
                                    if (it.status) {
                                        // The flag is set only when the server reports status
                                        // true, so a failed or errored store is retried on the
                                        // next sync.
                                        prefs.fcmTokenSent = true
                                        Log.d(TAG, "fcm store success")
                                        true
                                    } else {
                                        Log.e(TAG, "Failure: FCM token store [1]")
                                        false
                                    }
                                }.doOnError {
                                    Log.e(TAG, "Error storing FCM token", it)
                                }
                                .onErrorReturn {
                                    false
                                }
                    } ?: Single.just(false)
                })
            }


    /**
     * Sent as the last argument of storeToken.
     */
    val fcmApp = "CheckGPS"

    /*
     * Helpers
     */

    protected fun <ApiInterface> createService(serviceClass: Class<ApiInterface>, apiEndpointUrl: String = suffix): ApiInterface =
            retrofitBuilder
                    .baseUrl(portal + "/" + apiEndpointUrl + "/")
                    .client(httpClient)
                    .build()
                    .create(serviceClass)

    /**
     * Same URL rule as createService, but calls get the reauth call adapter and share the one
     * httpClient and cookie jar.
     */
    protected fun <ApiInterface> createReauthService(serviceClass: Class<ApiInterface>, apiEndpointUrl: String = suffix): ApiInterface =
            retrofitReauthBuilder
                    .baseUrl(portal + "/" + apiEndpointUrl + "/")
                    .client(httpClient)
                    .build()
                    .create(serviceClass)
}
