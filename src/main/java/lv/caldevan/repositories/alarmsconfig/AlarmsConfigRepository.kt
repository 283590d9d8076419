/*
 * Keeps a local database copy of alarm configurations in step with a remote alarms service and
 * hands it out as reactive streams. Reads return database rows converted to domain objects, and
 * each read first starts a background reload that replaces every stored row with the server's
 * list. Writes call the server, check its reply and then chain the same reload. Background reloads
 * are held in one shared disposable container.
 */
package lv.caldevan.repositories.alarmsconfig

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import lv.caldevan.core.singletons.TwoArgsSingletonHolder
import lv.caldevan.core.trackLoadingState
import lv.caldevan.database.LocalDatabase
import lv.caldevan.extensions.logErrors
import lv.caldevan.networking.HttpApi

/**
 * The constructor is private, so outside code reaches an instance only through the companion
 * holder below.
 */
class AlarmsConfigRepository private constructor(database: LocalDatabase, webservice: HttpApi) {
    private val TAG = AlarmsConfigRepository::class.java.simpleName
    private val disposables = CompositeDisposable()

    private val service by lazy { webservice.alarmsService }
    private val alarmConfigDao = database.alarmConfigDao()

    /**
     * Each server item becomes a domain object and then an entity, and all rows are swapped in one
     * DAO call, so an empty server list empties the table. Errors are logged and then swallowed,
     * so a reload never fails any chain it ends.
     */
    fun reloadAll(): Completable = service.getAlarms()
        .subscribeOn(Schedulers.io())
        .map { it.map { it.toAlarmConfig() } }
        .map { it.map { it.toEntity() } }
        .doOnSuccess { alarmConfigDao.deleteAllAndInsertAll(*it.toTypedArray()) }
        .ignoreElement()
        .trackLoadingState("alarmsConfig.reloadAll")
        .logErrors(TAG, "failed getting alarms")
        .onErrorComplete()

    fun getAllForCar(regNo: String): Observable<List<AlarmConfig>> {
        // The reload is not awaited; server data shows up here only through what the database
        // stream below emits.
        reloadAll().subscribe().addTo(disposables)

        return alarmConfigDao.loadAll()
                .subscribeOn(Schedulers.io())
                .map { it.filter { it.regNumbers.contains(regNo)}}
                .map { it.map { it.toAlarmConfig() } }
                .toObservable()
    }

    fun get(id: Int): Observable<AlarmConfig> {
        reloadAll().subscribe().addTo(disposables)

        return alarmConfigDao.load(id)
                .subscribeOn(Schedulers.io())
                .map { it.toAlarmConfig() }
                .toObservable()
    }

    fun delete(alarmId: Int): Completable {
        // Removal errors are logged but still propagate, and in that case the reload does not run.
        return service.removeAlarm(alarmId)
            .subscribeOn(Schedulers.io())
            .trackLoadingState("alarmsConfig.remove")
            .logErrors(TAG, "failed removing alarm")
            .andThen(reloadAll())
    }

    fun create(regNo: String, values: AlarmConfigFormValues): Completable {
        return service.createAlarm(
                regNo,
                values.alarmType,
                values.timeframeStart,
                values.timeframeEnd,
                if (values.isCall) 1 else 0
            )
            .subscribeOn(Schedulers.io())
            .trackLoadingState("alarmsConfig.create")
            .logErrors(TAG, "failed creating alarm")
            .doOnSuccess {
                // a non-string success value means the server rejected the request
                if (it.success !is String)
                    throw Exception("alarm create success = false")
            }
            .ignoreElement()
            .andThen(reloadAll())
    }

    fun update(id: Int, regNo: String, values: AlarmConfigFormValues): Completable {
        return service.updateAlarm(
            id,
            regNo,
            values.alarmType,
            values.timeframeStart,
            values.timeframeEnd,
            if (values.isCall) 1 else 0
        )
            .subscribeOn(Schedulers.io())
            .trackLoadingState("alarmsConfig.update")
            .logErrors(TAG, "failed updating alarm")
            .doOnSuccess {
                // As in create, the thrown exception fails the Completable, so the reload after it
                // is skipped.
                if (it.success !is String)
                    throw Exception("alarm update success = false")
            }
            .ignoreElement()
            .andThen(reloadAll())
    }

    /**
     * The constructor reference passed here is how the holder builds instances from a database and
     * an API.
     */
    companion object : TwoArgsSingletonHolder<AlarmsConfigRepository, LocalDatabase, HttpApi>(::AlarmsConfigRepository)
}
