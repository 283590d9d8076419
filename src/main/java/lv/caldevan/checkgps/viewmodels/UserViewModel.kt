/*
 * Gives the UI two user account actions: storing a new FCM token and logging out. The token store
 * runs in the background, with errors logged; its subscription is held in disposables and ended
 * when the view model is cleared. Logout returns its Completable to the caller to subscribe. The
 * repository manager is fetched lazily, on first use.
 */
package lv.caldevan.checkgps.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import lv.caldevan.extensions.safeSubscribeLogError
import lv.caldevan.repositories.RepositoryManager

class UserViewModel(application: Application): AndroidViewModel(application) {

    private val disposables = CompositeDisposable()

    private val repositoryManager: RepositoryManager by lazy {
        RepositoryManager.getInstance(application.applicationContext)
    }

    fun updateFcmToken(newToken: String) {
        repositoryManager.userRepository
            .storeFcmToken(newToken)
            .safeSubscribeLogError()
            .addTo(disposables)
    }

    fun logout(): Completable {
        return repositoryManager.logout()
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

}
