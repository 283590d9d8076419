/*
 * Loads one device and its configuration, lets the screen edit the settings, and writes them back
 * through the devices repository. The device stream is shared and replayed, and its first device
 * picks which config stream is followed. At construction, the first device name and the first
 * config values fill the editable subjects, and the setters then overwrite them. save() builds a
 * new config from those subjects and stores it, then reloads everything; turnOff and cancelTurnOff
 * look up the device once the same way. The subscriptions made inside this class are disposed in
 * onCleared.
 */
package lv.caldevan.checkgps.viewmodels.config

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.jakewharton.rx.replayingShare

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

import lv.caldevan.checkgps.viewmodels.SelectedTime
import lv.caldevan.checkgps.viewmodels.toSelectedTime
import lv.caldevan.extensions.logErrors
import lv.caldevan.extensions.monitorExecutionOn
import lv.caldevan.extensions.safeSubscribeLogError
import lv.caldevan.repositories.RepositoryManager
import lv.caldevan.repositories.devices.DeviceConfig

class DeviceConfigViewModel(application: Application, deviceId: Int) : AndroidViewModel(application) {

    /**
     * The delegate runs during construction, because the device stream below reads repo.
     */
    private val repo by lazy { RepositoryManager.getInstance(application).devicesRepository }
    private val disposables = CompositeDisposable()

    /**
     * Subscribers share a single upstream subscription, and each new subscriber first gets the
     * last device seen, so the repeated take(1) lookups do not query again.
     */
    private val device = repo.get(deviceId).replayingShare()

    /**
     * Bound to the first device only: later device emissions do not switch config streams. If the
     * device stream completes empty, singleOrError fails this stream.
     */
    private val config = device.take(1).singleOrError()
        .flatMapObservable { repo.getConfig(it) }
        .replayingShare()

    /**
     * Start at false so subscribers get a value before any action has run.
     */
    val isSaveExecuting = BehaviorSubject.createDefault(false)
    val isTurnOffExecuting = BehaviorSubject.createDefault(false)
    val isCancelTurnOffExecuting = BehaviorSubject.createDefault(false)

    val isWaitingUpdate: Observable<Boolean> = config.map { it.isPendingUpdate }
    /**
     * Switched off but not yet final, e.g. isOn=false and isOffFinal=false gives true.
     */
    val isAboutToPowerOff: Observable<Boolean> = config.map { !it.isOn && !it.isOffFinal }

    //region settings fields
    val nameInput = BehaviorSubject.create<String>()

    val status = config.map { it.isOn && !it.isOffFinal }
    /**
     * Created with no default, so each stays empty until init seeds it; getNewConfigValues fails
     * with MissingValueException while any of them is empty.
     */
    val isGpsOnly = BehaviorSubject.create<Boolean>()
    val selectedConnInterval = BehaviorSubject.create<Int>()
    val selectedConnectionTime = BehaviorSubject.create<SelectedTime>()
    val isAccelInterval = BehaviorSubject.create<Boolean>()
    val selectedAccelConnInterval = BehaviorSubject.create<Int>()
    val isAccelAroundTheClock = BehaviorSubject.create<Boolean>()
    val selectedAccelStartTime = BehaviorSubject.create<SelectedTime>()
    val selectedAccelEndTime = BehaviorSubject.create<SelectedTime>()
    //endregion

    init {
        // Only the first name is taken, so later repository updates do not overwrite what the user
        // has typed.
        device.take(1).singleOrError()
            .safeSubscribeLogError { nameInput.onNext(it.name) }
            .addTo(disposables)

        config.take(1).singleOrError()
            .safeSubscribeLogError {
                isGpsOnly.onNext(it.gpsOnly)
                selectedConnInterval.onNext(it.sleepInterval)
                selectedConnectionTime.onNext(it.wakeTime.toSelectedTime())
                isAccelInterval.onNext(it.accelIntervalEnabled)
                selectedAccelConnInterval.onNext(it.accelConnInterval)
                isAccelAroundTheClock.onNext(it.accelAroundTheClock)
                selectedAccelStartTime.onNext(it.accelStart.toSelectedTime())
                selectedAccelEndTime.onNext(it.accelEnd.toSelectedTime())
            }
            .addTo(disposables)
    }

    /**
     * The returned Completable is cold and not added to disposables, so nothing is saved until the
     * caller subscribes, and the caller owns that subscription.
     */
    fun save(): Completable {
        return Singles.zip(
            device.take(1).singleOrError().map { it.id },
            getNewConfigValues()
        ).flatMapCompletable {
            val configDeviceId = it.first
            val newConfig = it.second
            // A null or blank name such as "  " throws here; inside flatMapCompletable this
            // becomes an error of the returned Completable, and nothing is saved.
            val title = nameInput.value?.takeIf { title -> title.isNotBlank() } ?: throw MissingValueException()
            // Save config, then reload everything
            repo.saveConfig(configDeviceId, title, newConfig)
                .andThen(repo.reloadAll())
        }.monitorExecutionOn(isSaveExecuting)
    }

    /**
     * Subscribes itself, unlike save. The execution flag wraps only the repository calls, so it
     * stays false during the device lookup.
     */
    fun turnOff() {
        device.take(1).singleOrError()
            .flatMapCompletable {
                repo.turnOffDevice(it.id).andThen(repo.reloadDeviceConfig(it)).monitorExecutionOn(isTurnOffExecuting)
            }.safeSubscribeLogError().addTo(disposables)
    }

    fun cancelTurnOff() {
        device.take(1).singleOrError()
            .flatMapCompletable {
                repo.cancelTurnOffDevice(it.id).andThen(repo.reloadDeviceConfig(it)).monitorExecutionOn(isCancelTurnOffExecuting)
            }.safeSubscribeLogError().addTo(disposables)
    }

    /**
     * Create a new [DeviceConfig] object based on the existing config
     * combined with the new values in the ViewModel's [BehaviorSubject]s
     */
    private fun getNewConfigValues() = config.take(1).singleOrError()
        .map { newConfig ->
            newConfig.gpsOnly = isGpsOnly.value ?: throw MissingValueException()
            newConfig.sleepInterval = selectedConnInterval.value ?: throw MissingValueException()
            // Stored as the string form of SelectedTime, while the accel start and end times below
            // are stored as minute counts.
            newConfig.wakeTime =
                selectedConnectionTime.value?.toString() ?: throw MissingValueException()
            newConfig.accelIntervalEnabled = isAccelInterval.value ?: throw MissingValueException()
            newConfig.accelConnInterval =
                selectedAccelConnInterval.value ?: throw MissingValueException()
            newConfig.accelAroundTheClock =
                isAccelAroundTheClock.value ?: throw MissingValueException()
            newConfig.accelStart =
                selectedAccelStartTime.value?.toMinutesInt() ?: throw MissingValueException()
            newConfig.accelEnd =
                selectedAccelEndTime.value?.toMinutesInt() ?: throw MissingValueException()
            newConfig
        }
        .logErrors(TAG, "error getting new config values")

    //region Field setters
    fun setName(value: String) {
        nameInput.onNext(value)
    }

    fun setIsGPSOnly(value: Boolean) {
        isGpsOnly.onNext(value)
    }

    fun setConnectionInterval(value: Int) {
        selectedConnInterval.onNext(value)
    }

    fun setConnectionTime(value: SelectedTime) {
        selectedConnectionTime.onNext(value)
    }

    fun setIsAccelInterval(value: Boolean) {
        isAccelInterval.onNext(value)
    }

    fun setAccelConnectionInterval(value: Int) {
        selectedAccelConnInterval.onNext(value)
    }

    fun setAccelAroundTheClock(value: Boolean) {
        isAccelAroundTheClock.onNext(value)
    }

    fun setAccelStartTime(value: SelectedTime) {
        selectedAccelStartTime.onNext(value)
    }

    fun setAccelEndTime(value: SelectedTime) {
        selectedAccelEndTime.onNext(value)
    }
    //endregion

    override fun onCleared() {
        // Cancels the seeding, turnOff and cancelTurnOff subscriptions, which would otherwise
        // outlive the ViewModel.
        disposables.clear()
        super.onCleared()
    }

    companion object {
        /**
         * Log tag used when building the new config fails.
         */
        private val TAG = DeviceConfigViewModel::class.java.simpleName
    }
}
