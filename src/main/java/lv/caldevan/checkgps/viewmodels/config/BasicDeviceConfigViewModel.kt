/*
 * Backs editing of a device's name: the device stream loaded by id seeds nameInput once, setName
 * pushes edits, and save writes the current input under the device's id, then calls reloadAll. The
 * seeding subscription is held in disposables and cleared in onCleared, while the Completable that
 * save returns runs only when the caller subscribes to it.
 */
package lv.caldevan.checkgps.viewmodels.config

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.jakewharton.rx.replayingShare

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

import lv.caldevan.extensions.monitorExecutionOn
import lv.caldevan.extensions.safeSubscribeLogError
import lv.caldevan.repositories.RepositoryManager
import lv.caldevan.repositories.devices.Device
import lv.caldevan.repositories.devices.DeviceConfig
import lv.caldevan.repositories.devices.DevicesRepository

class BasicDeviceConfigViewModel(application: Application, deviceId: Int) : AndroidViewModel(application) {
    companion object {
        private val TAG = BasicDeviceConfigViewModel::class.java.simpleName
    }

    /**
     * The lazy value is resolved during construction anyway, because the device initializer below
     * calls repo.get.
     */
    private val repo: DevicesRepository by lazy { RepositoryManager.getInstance(application).devicesRepository }

    private val disposables: CompositeDisposable = CompositeDisposable()

    private val device: Observable<Device> = repo.get(deviceId).replayingShare()
    /**
     * Built from the first device emission only, so later device updates do not change which
     * config is loaded; replayingShare keeps one upstream subscription and replays the latest
     * config.
     */
    private val config: Observable<DeviceConfig> = device
            .take(1).singleOrError()
            .flatMapObservable { device -> repo.getConfig(device) }
            .replayingShare()


    val isSaveExecuting: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    val nameInput: BehaviorSubject<String> = BehaviorSubject.create()

    init {
        // seed the name input with the device's current name
        device.take(1).singleOrError()
                .safeSubscribeLogError { device -> nameInput.onNext(device.name) }
                .addTo(disposables)
    }

    /**
     * Reads the id from the first device emission; a blank or unset name makes the Completable
     * fail with MissingValueException instead of saving.
     */
    fun save(): Completable {
        val vcarIdSingle = device.take(1).singleOrError().map { it.id }
        return vcarIdSingle
                .flatMapCompletable { vcarId ->
                    val value = nameInput.value?.takeIf { it.isNotBlank() }
                            ?: throw MissingValueException()

                    return@flatMapCompletable repo.saveName(vcarId, value)
                            .andThen(repo.reloadAll())
                }
                .monitorExecutionOn(isSaveExecuting)
    }

    fun setName(value: String) {
        nameInput.onNext(value)
    }

    /**
     * clear all subscriptions
     */
    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }


}
