/*
 * Wraps HttpApi calls for client configuration, login, auth checks and FCM token storage, and
 * returns them as Rx types. The latest client config is cached in a BehaviorSubject: reloads push
 * into it, and observers read from it. The auth calls turn the server's status strings into
 * BadCredsException or ExpiredPassException errors. The constructor is private, so instances come
 * from the companion holder.
 */
package lv.caldevan.repositories.user

import android.util.Log
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import lv.caldevan.core.prefs.Prefs
import lv.caldevan.core.singletons.TwoArgsSingletonHolder
import lv.caldevan.core.trackLoadingState
import lv.caldevan.extensions.logErrors
import lv.caldevan.extensions.safeSubscribeLogError
import lv.caldevan.networking.HttpApi
import lv.caldevan.networking.dto.ClientConfigDTO

/**
 * Loading, holding and updating the values of the user
 */
class UserRepository private constructor(
    private val webservice: HttpApi,
    private val prefs: Prefs
) {
    private val disposables = CompositeDisposable()
    /**
     * This is a var so resetClientConfig can swap in an empty subject; observers of the old
     * subject get no later values.
     */
    private var clientConfigSubject = BehaviorSubject.create<ClientConfigDTO>()

    /**
     * Returns the last cached config, or null before the first successful reload or after a reset.
     */
    fun getClientConfig() = clientConfigSubject.value

    /**
     * Fetches the client config and pushes the result into clientConfigSubject
     */
    fun reloadClientConfig(): Single<ClientConfigDTO> {
        return webservice.clientConfigService.getClientConfig()
            .subscribeOn(Schedulers.io())
            .doOnSuccess {
                // The subject is updated only on success, so a failed reload leaves the previous
                // config in place.
                clientConfigSubject.onNext(it)
                Log.d(TAG, "new client config")
            }.trackLoadingState("clientconfig.reload")
            .logErrors(TAG, "failed loading client config")
    }

    fun getClientConfigObservable(): Observable<ClientConfigDTO> {
        // Each call starts a fresh reload; the subject first replays its current value, if any, to
        // new observers, then emits the reloaded one.
        reloadClientConfig().safeSubscribeLogError().addTo(disposables)
        return clientConfigSubject
    }

    internal fun login(username: String, password: String): Completable {
        return webservice.loginService
            .login(username, password)
            .subscribeOn(Schedulers.io())
            .doOnSuccess {
                // An exception thrown inside doOnSuccess turns the success into an onError, so
                // callers receive it as the Completable's error.
                when {
                    // This check runs first, so any non-AUTHENTICATED status is bad credentials,
                    // and an expired password is only reported for authenticated logins.
                    it.loginStatus != "AUTHENTICATED" -> {
                        throw BadCredsException()
                    }
                    it.passwordStatus == "EXPIRED" -> {
                        throw ExpiredPassException()
                    }
                }
            }.ignoreElement()
    }

    fun checkAuth(): Completable {
        return webservice.loginService.checkLogin()
            .flatMap {
                if (it.loginStatus == "AUTHENTICATED") {
                    // Any password status other than VALID fails here, which is stricter than
                    // login's check for "EXPIRED" only.
                    if (it.passwordStatus != "VALID")
                        throw ExpiredPassException()
                    else
                        return@flatMap Single.just(HttpApi.ReauthResult.OK)
                }
                // If unauthenticated, waits for the first reauthSingleton result; if it completes
                // without emitting, singleOrError fails with NoSuchElementException.
                webservice.reauthSingleton.take(1).singleOrError()

            }.doOnSuccess {
                // FAILED becomes UnknownError and FAILED_BAD_CREDS becomes BadCredsException; any
                // other result passes on.
                return@doOnSuccess when (it) {
                    HttpApi.ReauthResult.FAILED -> throw UnknownError()
                    HttpApi.ReauthResult.FAILED_BAD_CREDS -> throw BadCredsException()
                    else -> Unit
                }
            }
            .doOnSuccess {
                Log.d(TAG, "login check OK")
            }
            .doOnSuccess {
                // This runs after the success log, so "login check OK" can appear even when this
                // check then fails.
                if (webservice.credentials == null) {
                    throw BadCredsException()
                }
            }.ignoreElement()
    }

    fun storeFcmToken(newToken: String): Completable {
        Log.d(TAG, "fcm token: $newToken")
        return webservice.fcmService.storeToken(newToken, prefs.uuid, webservice.fcmApp)
            .doOnSubscribe {
                Log.d(TAG, "Background sending FCM token to server. UUID:${prefs.uuid}")
            }
            .subscribeOn(Schedulers.io())
            .doOnSuccess {
                // fcmTokenSent is set only on status true; a false status is logged, yet the
                // Completable still completes normally.
                if (it.status) {
                    prefs.fcmTokenSent = true
                    Log.d(TAG, "Success: Background FCM store")
                } else {
                    Log.e(TAG, "Failure: Background FCM token store [1]")
                }
            }.doOnError {
                Log.e(TAG, "Failure: Background FCM token store [2]", it)
            }.ignoreElement()
    }


    companion object : TwoArgsSingletonHolder<UserRepository, HttpApi, Prefs>(::UserRepository)

    /**
     * Replacing the subject drops the cached value, so getClientConfig returns null until the next
     * successful reload.
     */
    fun resetClientConfig() {
        clientConfigSubject = BehaviorSubject.create()
    }


}
