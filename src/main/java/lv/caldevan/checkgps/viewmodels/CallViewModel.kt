/*
 * Runs a remote action on the device with the given registration number. theftAction looks the
 * device up, reloads its config, sets the sleep interval to 5 * 60 = 300 and saves it. All of this
 * happens in one Completable tied to isActionExecuting through monitorExecutionOn.
 */
package lv.caldevan.checkgps.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import lv.caldevan.extensions.monitorExecutionOn
import lv.caldevan.repositories.RepositoryManager
import lv.caldevan.repositories.devices.DevicesRepository

class CallViewModel(application: Application, val regNo: String?) : AndroidViewModel(application) {

    private val disposables = CompositeDisposable()

    internal val repo: DevicesRepository by lazy {
        RepositoryManager.getInstance(application).devicesRepository
    }

    val isActionExecuting = BehaviorSubject.createDefault(false)

    fun theftAction(): Completable {
        // Without a registration number the action fails at once with NoRegNoException and never
        // touches the repository.
        if (regNo == null) {
            return Completable.error(NoRegNoException())
        } else {
            // take(1).singleOrError() keeps only the first emitted device, so later updates don't
            // re-run the save; an empty stream becomes an error.
            val action = repo.get(regNo).take(1).singleOrError().flatMapCompletable { device ->
                repo.reloadDeviceConfig(device).andThen(repo.getConfig(device).take(1).singleOrError().flatMapCompletable { curConfig ->
                    curConfig.sleepInterval = 5 * 60
                    repo.saveConfig(device.id, device.name, curConfig)
                })
            }
            return action.monitorExecutionOn(isActionExecuting)
        }
    }

}
