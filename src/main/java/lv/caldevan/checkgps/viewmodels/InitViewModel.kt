/*
 * Drives app startup through one chain that checks authentication, then reloads the client config,
 * then preloads devices, each step starting only after the previous one completes. Each step
 * pushes its InitProgressStep into progressMessages when it is subscribed. enter() resets the
 * progress to NONE when the chain ends either way. It also turns the chain's outcome into an
 * InitStatus, mapping errors to failure values instead of passing them on.
 */
package lv.caldevan.checkgps.viewmodels

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import lv.caldevan.repositories.RepositoryManager
import lv.caldevan.repositories.devices.DevicesRepository
import lv.caldevan.repositories.user.BadCredsException
import lv.caldevan.repositories.user.ExpiredPassException
import lv.caldevan.repositories.user.UserRepository

class InitViewModel(application: Application) : AndroidViewModel(application) {
  companion object {
    val TAG : String = InitViewModel::class.java.simpleName
  }

  private val userRepo: UserRepository by lazy { RepositoryManager.getInstance(application.applicationContext).userRepository }
  private val devicesRepo: DevicesRepository by lazy { RepositoryManager.getInstance(application.applicationContext).devicesRepository }

  val progressMessages = BehaviorSubject.createDefault(InitProgressStep.NONE)

  // shared so that concurrent enter() calls run the initialization only once
  private val enterSingleton: Flowable<Unit> by lazy {
    // andThen runs the steps strictly in order, and a failure skips the rest; share() does not
    // replay, so a subscribe after completion starts a new run.
    Flowable.just(Unit)
            .flatMapSingle {
              checkAuth()
                      .andThen(getClientConfig())
                      .andThen(preloadDevices())
                      .andThen(Single.just(Unit))
            }
            .doOnSubscribe { Log.d(TAG, "initializing...") }
            .doOnComplete { Log.d(TAG, "initialization successful") }
            .share()
  }

  /**
   * Emits one SUCCESS item when the chain's single Unit arrives, or one failure status in place of
   * an error, then completes.
   */
  fun enter() : Flowable<InitStatus> {
    Log.wtf(TAG, "asking enter")
    return enterSingleton
            .doOnComplete {
              Log.d(TAG, "initialization successful")
              updateProgress(InitProgressStep.NONE)
            }
            .map{ InitStatus.SUCCESS }
            .onErrorReturn {
              Log.w("ContentValues", "could not enter", it)
              updateProgress(InitProgressStep.NONE)
              // Expired passwords count as credential failures too, so callers of enter() cannot
              // tell the two apart.
              when(it) {
                is BadCredsException-> InitStatus.FAILED_CREDS
                is ExpiredPassException-> InitStatus.FAILED_CREDS
                else -> InitStatus.FAILED_OTHER
              }
            }
  }

  /**
   * Progress is set on subscribe, so it marks the start of a step, not its end.
   */
  internal fun checkAuth() = userRepo.checkAuth()
          .doOnSubscribe { updateProgress(InitProgressStep.AUTH) }

  /**
   * Only completion matters here; the reloaded config value is dropped.
   */
  internal fun getClientConfig() = userRepo.reloadClientConfig()
          .ignoreElement()
          .doOnSubscribe { updateProgress(InitProgressStep.CLIENT_CONFIG) }

  internal fun preloadDevices() = devicesRepo.reloadAll()
          .doOnSubscribe { updateProgress(InitProgressStep.PRELOAD_DEVICES) }

  fun logout(): Completable {
    return RepositoryManager
            .getInstance(getApplication<Application>())
            .logout()
  }

  private fun updateProgress(step: InitProgressStep) {
    progressMessages.onNext(step)
  }
}
