/*
 * Logs a user in through the repository manager, refusing a new attempt while the executing flag
 * is set. The outcome comes back as a LoginResult value rather than as an error. isLoginExecuting
 * is read before each attempt and handed to monitorExecutionOn, and isLoading exposes the same
 * flag to observers.
 */
package lv.caldevan.checkgps.viewmodels

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import com.jakewharton.rx.replayingShare
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import lv.caldevan.extensions.getPromisedValue
import lv.caldevan.extensions.monitorExecutionOn
import lv.caldevan.repositories.RepositoryManager
import lv.caldevan.repositories.user.BadCredsException
import lv.caldevan.repositories.user.ExpiredPassException

class LoginViewModel(application: Application) : AndroidViewModel(application) {
  companion object {
    val TAG : String = LoginViewModel::class.java.simpleName
  }

  private val repositoryManager: RepositoryManager by lazy {
    RepositoryManager.getInstance(application.applicationContext)
  }

  // stream that's used to determine if executing
  private val isLoginExecuting = BehaviorSubject.createDefault(false)
  /**
   * replayingShare hands late subscribers the last flag value at once.
   */
  val isLoading: Observable<Boolean> = isLoginExecuting.replayingShare()

  fun login(username : String, password: String) : Single<LoginResult> {
    // is login already being performed by another call?
    if(isLoginExecuting.getPromisedValue()) {
      Log.e(TAG, "another login call already executing")
      return Single.just(LoginResult.FAILED_ALREADY_EXECUTING)
    }

    // perform actual login
    return repositoryManager.login(username, password)
            .monitorExecutionOn(isLoginExecuting)
            .toSingleDefault(LoginResult.SUCCESS)
            .onErrorReturn {
              Log.e(TAG, "error logging in", it)
              // Bad credentials and expired passwords stay distinct here, and the returned Single
              // never errors.
              when(it) {
                is BadCredsException-> LoginResult.FAILED_BAD_CREDS
                is ExpiredPassException-> LoginResult.FAILED_EXPIRED_PASS
                else -> LoginResult.FAILED_UNKNOWN
              }
            }
  }



}
