/*
 * Drives a map overview of tracked devices. One shared device list from the repository feeds the
 * map bounds, the list items, the markers, the detail panel and the camera target. A
 * selected-device subject holds the current id, with -1 meaning none. Selecting an id updates the
 * detail values, and a positive id also moves the camera. On start it selects the only device when
 * exactly one exists, or the device whose registration number matches the preselected one ignoring
 * case, and map type changes are saved to preferences.
 */
package lv.caldevan.checkgps.viewmodels.overview

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.jakewharton.rx.replayingShare

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.BehaviorSubject

import lv.caldevan.core.prefs.Prefs
import lv.caldevan.extensions.safeSubscribeLogError
import lv.caldevan.repositories.RepositoryManager
import lv.caldevan.repositories.alarmsconfig.AlarmsConfigRepository
import lv.caldevan.repositories.devices.Device
import lv.caldevan.repositories.devices.DevicesRepository

class OverviewViewModel(application: Application, preselectedRegNo: String?) : AndroidViewModel(application) {

    internal val repo: DevicesRepository by lazy { RepositoryManager.getInstance(application).devicesRepository }
    private val alarmsConfigRepo: AlarmsConfigRepository by lazy { RepositoryManager.getInstance(application).alarmsConfigRepository }
    private val prefs: Prefs by lazy { Prefs.getInstance(getApplication()) }
    private val disposables = CompositeDisposable()

    val mapType: BehaviorSubject<Int> = BehaviorSubject.createDefault(prefs.mapType ?: GoogleMap.MAP_TYPE_NORMAL)

    /**
     * replayingShare lets every derived stream share one repository subscription, and a late
     * subscriber gets the last list at once.
     */
    private val devices: Observable<List<Device>> = repo.getAll().replayingShare()

    /**
     * Devices without a position are dropped, and an empty list emits nothing, since the builder
     * cannot build bounds from zero points.
     */
    val bounds: Observable<LatLngBounds> = devices
        .map { it.mapNotNull { device -> device.position } }
        .filter { it.isNotEmpty() }
        .map { list ->
            var builder = LatLngBounds.builder()
            list.forEach { pos ->
                builder = builder.include(pos.toLatLng())
            }
            builder.build()
        }
        .replayingShare()

    val deviceItems: Observable<List<DeviceItem>> = devices
        .distinctUntilChanged()
        .map { it.map { device -> device.toDeviceItem() } }
        .replayingShare()

    val deviceMarkers: Observable<List<DeviceMarkerData>> = devices
        .distinctUntilChanged()
        .map { it.mapNotNull { device -> device.toDeviceMarkerData() } }
        .replayingShare()

    /**
     * -1 means no selection; mapCameraLoc ignores any id that is not above zero.
     */
    val selectedDevice: BehaviorSubject<Int> = BehaviorSubject.createDefault(-1)

    /**
     * Emits EMPTY_DETAIL when no device has the id, for example after deselectDevice sets -1.
     */
    val detailValues: Observable<DetailValues> = Observables.combineLatest(
        devices,
        selectedDevice,
        { list, id ->
            list.firstOrNull { it.id == id }
                ?.toDetail()
                ?: EMPTY_DETAIL
        })
        .replayingShare()

    /**
     * Each positive selection reads one device list, the replayed one if present. If the device is
     * missing or has no position, nothing is emitted for that selection.
     */
    val mapCameraLoc: Observable<LatLng> = selectedDevice
        .filter { it > 0 }
        .flatMapMaybe {
            devices
                .take(1)
                .singleOrError()
                .flatMapMaybe { list ->
                    list.firstOrNull { dev -> dev.id == it }
                        ?.position
                        ?.let { pos -> LatLng(pos.lat, pos.lng) }
                        ?.let { Maybe.just(it) }
                        ?: Maybe.empty()
                }
        }
        .replayingShare()

    init {
        // Saving map type on change
        mapType.distinctUntilChanged()
            .skip(1)
            .safeSubscribeLogError {
                prefs.mapType = it
            }
            .addTo(disposables)

        // Select only one device, if only one is available
        devices
            .filter { it.size == 1 }
            .take(1)
            .singleOrError()
            .map { it[0] }
            .subscribeBy(onSuccess = { selectDevice(it.id) })
            .addTo(disposables)

        Log.d("alarm debug", "preselected reg no: $preselectedRegNo")
        if (preselectedRegNo != null) {
            // Waits for the first list with a case-insensitive registration match, then selects
            // the first matching device.
            devices
                .filter { list -> list.any { it.regNo.toUpperCase() == preselectedRegNo.toUpperCase() } }
                .take(1)
                .singleOrError()
                .map { list -> list.first { it.regNo.toUpperCase() == preselectedRegNo.toUpperCase() } }
                .subscribeBy(onSuccess = { selectDevice(it.id) })
                .addTo(disposables)
        }
    }

    fun selectDevice(id: Int) {
        selectedDevice.onNext(id)
    }

    fun deselectDevice() {
        selectedDevice.onNext(-1)
    }

    fun refresh() {
        repo.reloadAll()
            .subscribe()
            .addTo(disposables)
    }

    /**
     * Takes the selected id's current record once, reloads its config with the flag false, then
     * emits that same id.
     */
    fun prepareForConfig(): Single<Int> {
        val id = selectedDevice.value
        return if (id != null)
            repo.get(id).take(1).singleOrError()
                .flatMap { repo.reloadDeviceConfig(it, false).toSingle { id } }
        else
            Single.error(Exception("cannot open config without selected device"))
    }

    /**
     * All alarm configs are reloaded before the selected device's registration number is looked up
     * and emitted.
     */
    fun prepareForAlarmConfig(): Single<String> {
        val id = selectedDevice.value
        return if (id != null) {
            val single =
                repo.get(id)
                    .take(1)
                    .singleOrError()
                    .map { it.regNo }
            return alarmsConfigRepo.reloadAll().andThen(single)
        } else
            Single.error(Exception("cannot open alarms without selected device"))
    }

    /**
     * Ends every subscription held in disposables, including those made by refresh.
     */
    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }
}
