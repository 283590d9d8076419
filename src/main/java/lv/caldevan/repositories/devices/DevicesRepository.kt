/*
 * Keeps devices and their configs from the HTTP API cached in the local database, and serves reads
 * from the DAOs. Each read method first starts a background reload, holds its subscription in a
 * shared CompositeDisposable, and then returns the DAO query mapped to domain objects. Reload
 * failures are logged and then swallowed. Config, name and power changes go only to the remote
 * service and leave the local tables unchanged.
 */
package lv.caldevan.repositories.devices

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import lv.caldevan.core.singletons.TwoArgsSingletonHolder
import lv.caldevan.core.trackLoadingState
import lv.caldevan.database.LocalDatabase
import lv.caldevan.extensions.logErrors
import lv.caldevan.extensions.safeSubscribeLogError
import lv.caldevan.networking.HttpApi

class DevicesRepository private constructor(db: LocalDatabase, webservice: HttpApi) {
    /**
     * The constructor is private, so instances come only through this companion, which is given
     * the constructor reference.
     */
    companion object : TwoArgsSingletonHolder<DevicesRepository, LocalDatabase, HttpApi>(::DevicesRepository)

    private val TAG = DevicesRepository::class.java.simpleName
    /**
     * Holds the subscriptions of the reloads that the read methods start and do not return.
     */
    private val disposables = CompositeDisposable()
    private val deviceDao = db.deviceDao()
    private val deviceConfigDao = db.deviceConfigDao()
    /**
     * Lazy, so the service is fetched from the API object only on first use.
     */
    private val carsService by lazy { webservice.carsService }
    private val cgpsService by lazy { webservice.cgpsService }

    /**
     * Replaces the whole device table with the server's list. Errors are logged and turned into
     * completion, so callers never see a failure.
     */
    fun reloadAll(): Completable {
        return carsService.getPositions()
            .subscribeOn(Schedulers.io())
            .map {
                // Positions whose toDevice gives null are dropped. A null list becomes empty, and
                // the deleteAllAndInsertAll call with no rows then clears the table.
                it.positions?.mapNotNull { positionDto -> positionDto.toDevice() } ?: emptyList()
            }
            .doOnSuccess { deviceDao.deleteAllAndInsertAll(*it.map { x -> x.toEntity() }.toTypedArray()) }
            .ignoreElement()
            .trackLoadingState("devices.reloadAll")
            .logErrors(TAG, "failed getting devices")
            .onErrorComplete()
    }

    fun getAll(): Observable<List<Device>> {
        // Every call starts another reload, so three quick calls send three requests.
        reloadAll().safeSubscribeLogError().addTo(disposables)
        return deviceDao.loadAll().subscribeOn(Schedulers.io()).map { it.map { x -> x.toDevice() } }.toObservable()
    }

    /**
     * Looks the device up by numeric id; the overload below looks it up by registration number.
     */
    fun get(deviceId: Int): Observable<Device> {
        reloadAll().safeSubscribeLogError().addTo(disposables)
        return deviceDao.load(deviceId).subscribeOn(Schedulers.io()).map { it.toDevice() }.toObservable()
    }

    fun get(deviceRegNo: String): Observable<Device> {
        reloadAll().safeSubscribeLogError().addTo(disposables)
        return deviceDao.load(deviceRegNo).subscribeOn(Schedulers.io()).map { it.toDevice() }.toObservable()
    }

    /**
     * With consumeError false, a failure still gets logged but reaches the caller instead of
     * completing. The fetched config is stored under device.id.
     */
    fun reloadDeviceConfig(device: Device, consumeError: Boolean = true): Completable {
        return cgpsService.getConfig(device.regNo)
            .subscribeOn(Schedulers.io())
            .map { it.toDeviceConfig(device.id) }
            .doOnSuccess { deviceConfigDao.insert(it.toEntity()) }
            .ignoreElement()
            .trackLoadingState("device.getConfig")
            .logErrors(TAG, "failed getting device config")
            .let { if (consumeError) it.onErrorComplete() else it }
    }

    fun getConfig(device: Device): Observable<DeviceConfig> {
        reloadDeviceConfig(device).safeSubscribeLogError().addTo(disposables)
        return deviceConfigDao.load(device.id).subscribeOn(Schedulers.io()).map { it.toDeviceConfig() }.toObservable()
    }

    /**
     * Booleans become 0/1 flags: enabled with around-the-clock sends 1, 0, "default"; enabled
     * without it sends 0, 1, "custom"; disabled sends 0, 0 and a mode from accelAroundTheClock
     * alone. Errors propagate.
     */
    fun saveConfig(vcarId: Int, name: String, config: DeviceConfig): Completable {
        return cgpsService.saveConfig(
            vcarId, name,
            if (config.gpsOnly) 1 else 0,
            config.sleepInterval,
            config.wakeTime,
            if (config.accelIntervalEnabled && config.accelAroundTheClock) 1 else 0,
            if (config.accelIntervalEnabled && config.accelAroundTheClock.not()) 1 else 0,
            config.accelConnInterval,
            if (config.accelAroundTheClock) "default" else "custom",
            config.accelStart,
            config.accelEnd
        )
            .subscribeOn(Schedulers.io())
            .logErrors(TAG, "failed store config")
            .trackLoadingState("config.save")
    }

    fun saveName(vcarId: Int, name: String): Completable {
        return cgpsService.saveBasicConfig(vcarId, name)
            .subscribeOn(Schedulers.io())
            .logErrors(TAG, "failed store name")
            .trackLoadingState("name.save")
    }

    /**
     * Errors are logged and still reach the caller, as with powerOn below.
     */
    fun turnOffDevice(vcarId: Int): Completable {
        return cgpsService.powerOff(vcarId)
            .subscribeOn(Schedulers.io())
            .logErrors(TAG, "failed turning off device")
            .trackLoadingState("config.turnoff")
    }

    fun cancelTurnOffDevice(vcarId: Int): Completable {
        return cgpsService.powerOn(vcarId)
            .subscribeOn(Schedulers.io())
            .logErrors(TAG, "failed cancel turn off device")
            .trackLoadingState("config.turnon")
    }

    /**
     * Configs are deleted only after the device deletion completes. No scheduler is set here.
     */
    fun clearData(): Completable {
        return deviceDao.deleteAll().andThen(deviceConfigDao.deleteAll())
    }
}
