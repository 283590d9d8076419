/*
 * Serves one shared set of repositories built over one local database, HTTP client and preferences
 * store, each created on first use. Login goes through the user repository, then wipes cached
 * device data and client config, and only then saves the credentials to preferences and the HTTP
 * client. Logout and the data wipe run their steps on the computation scheduler once the returned
 * Completable is subscribed.
 */
package lv.caldevan.repositories

import android.content.Context
import android.util.Log

import com.google.firebase.iid.FirebaseInstanceId

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import lv.caldevan.alerts.PastAlertsRepository
import lv.caldevan.core.prefs.Prefs
import lv.caldevan.core.singletons.SingletonHolder
import lv.caldevan.database.LocalDatabase
import lv.caldevan.extensions.safeSubscribeLogError
import lv.caldevan.extensions.safeLet
import lv.caldevan.networking.HttpApi
import lv.caldevan.networking.StoredCredentials
import lv.caldevan.repositories.alarmsconfig.AlarmsConfigRepository
import lv.caldevan.repositories.devices.DevicesRepository
import lv.caldevan.repositories.history.GpxExportRepository
import lv.caldevan.repositories.history.HistoryRepository
import lv.caldevan.repositories.user.UserRepository

class RepositoryManager private constructor(applicationContext: Context) {

    /**
     * The holder takes whatever Context is passed but builds the manager from its application
     * context, so a short-lived Context is not held by the singleton.
     */
    companion object : SingletonHolder<RepositoryManager, Context>({ RepositoryManager(it.applicationContext) })

    private val db: LocalDatabase by lazy { LocalDatabase.getInstance(applicationContext) }

    /**
     * The credentials that the last login stored are handed back at start, so an expired session
     * can log in again.
     */
    private val webservice: HttpApi by lazy {
        HttpApi.getInstance(applicationContext).apply {
            safeLet(prefs.lastUsername, prefs.lastPassword) { user, password -> setUserCredentials(user, password) }
        }
    }

    private val prefs by lazy { Prefs.getInstance(applicationContext) }

    val userRepository by lazy { UserRepository.getInstance(webservice, prefs) }

    val devicesRepository by lazy { DevicesRepository.getInstance(db, webservice) }

    val historyRepository by lazy { HistoryRepository.getInstance(webservice) }

    val pastAlertsRepository by lazy { PastAlertsRepository.getInstance(webservice.pastAlertsService) }

    val alarmsConfigRepository by lazy { AlarmsConfigRepository.getInstance( db, webservice)}

    val gpxExportRepository by lazy { GpxExportRepository.getInstance(applicationContext) }

    fun login(username: String, password: String): Completable {
        // If this login fails, clearData and the saving step never run, so the previously stored
        // credentials stay in place.
        return userRepository.login(username, password)
            .andThen(clearData())
            .doOnComplete {
                prefs.lastUsername = username
                prefs.lastPassword = password
                webservice.credentials = StoredCredentials(username, password)
            }
    }


    fun logout(): Completable {
        // Single.just only carries the work onto a computation thread; nothing is cleared until
        // the Completable is subscribed.
        return Single.just(1).subscribeOn(Schedulers.computation())
            .doOnSuccess {
                prefs.lastPassword = null
                prefs.lastUsername = null
                webservice.clearCookies()
                webservice.credentials = null
                prefs.fcmTokenSent = false
                // This Firebase call blocks until the instance ID is deleted, so it must stay off
                // the main thread.
                FirebaseInstanceId.getInstance().deleteInstanceId()
                // The device wipe is started here rather than chained into the returned
                // Completable, so that Completable does not wait on it.
                devicesRepository.clearData().safeSubscribeLogError()
                userRepository.resetClientConfig()
                Log.d("logout", "logged out")
            }
            .ignoreElement()
    }

    fun clearData(): Completable {
        return Single.just(1).subscribeOn(Schedulers.computation())
            .doOnSuccess {
                devicesRepository.clearData().safeSubscribeLogError()
                userRepository.resetClientConfig()
        }
                .ignoreElement()
    }



}
