/*
 * Builds the reactive state behind a vehicle's history screen from a selected date range and a
 * selected route part. Each date range change refetches the GPS path and the route parts for
 * regNo, and map coordinates, stopping markers and the highlighted drive segment are derived from
 * those results. Camera moves come from three sources merged into one stream: fitting everything
 * loaded, zooming to a chosen stopping, and fitting a chosen drive. Most derived streams use
 * replayingShare, so late subscribers get the latest value without another fetch. The map type is
 * persisted to Prefs through a subscription that onCleared disposes.
 */
package lv.caldevan.checkgps.viewmodels.history

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.jakewharton.rx.replayingShare
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import java.io.OutputStream
import kotlin.random.Random
import lv.caldevan.core.LoadingTracker
import lv.caldevan.core.prefs.Prefs
import lv.caldevan.extensions.safeSubscribeLogError
import lv.caldevan.repositories.RepositoryManager
import lv.caldevan.repositories.history.DrivePart
import lv.caldevan.repositories.history.GpxExportRepository
import lv.caldevan.repositories.history.HistoryRepository
import lv.caldevan.repositories.history.IRoutePart
import lv.caldevan.repositories.history.StoppingPart
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

class AdvancedHistoryViewModel(
        application: Application,
        val regNo: String
) : AndroidViewModel(application) {
    private val repo: HistoryRepository by lazy { RepositoryManager.getInstance(application).historyRepository }
    private val gpxExportRepo: GpxExportRepository by lazy { RepositoryManager.getInstance(application).gpxExportRepository }
    private val prefs: Prefs by lazy { Prefs.getInstance(getApplication()) }
    private val disposables = CompositeDisposable()

    /**
     * Starts as yesterday through today, so the first fetch happens without any user choice.
     */
    val selectedDateRange = BehaviorSubject.createDefault(
            DateRange(
                    LocalDate.now().minusDays(1),
                    LocalDate.now()
            )
    )
    private val selectedRoutePart = BehaviorSubject.create<IRoutePart>()
    /**
     * -1 means no stopping is selected; deselectStopping restores it.
     */
    private val altSelectedStoppingNumber = BehaviorSubject.createDefault(-1)
    /**
     * A stopping number comes either from selecting a route part (a non-stopping part gives -1) or
     * from selectStopping, and whichever emitted last wins.
     */
    val selectedStoppingNumber = Observable.merge(
            selectedRoutePart.distinctUntilChanged()
                    .map { if (it is StoppingPart) it.number else -1 },
            altSelectedStoppingNumber
    ).replayingShare()


    val isLoading = LoadingTracker.getLoading(
            "history.path.get",
            "history.parts.get",
            "export.gpx"
    ).replayingShare()
    /**
     * switchMapSingle drops a pending path request when the range changes, so an older range's
     * result never follows a newer one.
     */
    private val line = selectedDateRange
            .switchMapSingle { repo.getPath(regNo, it.start, it.end) }
            .replayingShare()
    val lineCoords = line
            .map { points -> points.map { it.toLatLng() } }
            .replayingShare()
    /**
     * Recomputed whenever the path or the selected part changes, so the highlight stays on the
     * current path after the date range changes.
     */
    private val selectedLinePart = line
            .switchMap { points ->
                selectedRoutePart.map { part ->
                    if (part is DrivePart) {
                        // Both bounds are inclusive, so a point stamped exactly at the drive's
                        // start or end is kept.
                        points.filter {
                            it.time >= part.start.toLocalDateTime()
                                    && it.time <= part.end.toLocalDateTime()
                        }
                    } else {
                        // An empty list clears the highlighted segment when a stopping is
                        // selected.
                        emptyList()
                    }
                }
            }
            .replayingShare()
    val selectedLineCoords = selectedLinePart
            .map { points -> points.map { it.toLatLng() } }
            .replayingShare()

    val route = selectedDateRange
            .switchMapSingle { repo.getRoute(regNo, it.start, it.end) }
            .replayingShare()


    private val stoppings = route
            .map { it.filterIsInstance<StoppingPart>() }
            .replayingShare()
    private val stoppingsCoords = stoppings
            .map { stoppings -> stoppings.map { it.toLatLng() } }
    val stoppingsMarkers = stoppings
            .map { stoppings -> stoppings.map { it.toStoppingMarkerData() } }


    /**
     * Each source is seeded with an empty list, so bounds can be fitted as soon as either one
     * arrives instead of waiting for both.
     */
    private val boundsCameraUpdates = Observables.combineLatest(
            lineCoords.startWith(listOf<LatLng>()),
            stoppingsCoords.startWith(listOf<LatLng>())
    ) { lc, sc ->
        lc + sc
    }
            .coordsListToCameraUpdate()
            .share()

    /**
     * DEFAULT_MAP_ZOOM centres on the chosen stopping, in contrast to the bounds fit used for whole
     * lines.
     */
    private val selectedStoppingCameraUpdates = selectedRoutePart
            .filter { it is StoppingPart }
            .map { CameraUpdateFactory.newLatLngZoom((it as StoppingPart).toLatLng(), DEFAULT_MAP_ZOOM) }
            .share()

    /**
     * Empty segments are skipped, so a stopping selection does not trigger a bounds fit over no
     * points.
     */
    private val selectedLineCameraUpdates
            = selectedLinePart
            .filter { !it.isEmpty() }
            .map { points -> points.map { it.toLatLng() } }
            .coordsListToCameraUpdate()
            .share()

    /**
     * Selection updates are emitted after the whole-range fit, so the last selection decides the
     * final camera position.
     */
    val cameraUpdates: Observable<CameraUpdate> = Observable.merge(
            boundsCameraUpdates,
            selectedStoppingCameraUpdates,
            selectedLineCameraUpdates
    )

    /**
     * Falls back to the normal map type when no preference has been stored.
     */
    val mapType = BehaviorSubject.createDefault(prefs.mapType ?: GoogleMap.MAP_TYPE_NORMAL)

    init {
        // skip(1) keeps the initial value, read from Prefs, from being written straight back.
        mapType.distinctUntilChanged()
                .skip(1)
                .safeSubscribeLogError { prefs.mapType = it }
                .addTo(disposables)
    }

    fun selectDateRange(start: LocalDate, end: LocalDate) = selectedDateRange.onNext(DateRange(start, end))

    fun selectStopping(number: Int) = altSelectedStoppingNumber.onNext(number)

    fun deselectStopping() = altSelectedStoppingNumber.onNext(-1)

    fun selectRoutePart(part: IRoutePart) = selectedRoutePart.onNext(part)

    fun makeGpxFilename(): String {
        // This cannot be null, because the subject is created with a default value.
        val range = selectedDateRange.value!!
        val formatter = DateTimeFormatter.ofPattern("yyyyMMdd")
        // six random alphanumeric characters
        val charRanges = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        val randomPart = (1..6)
                .map { Random.nextInt(0, charRanges.size) }
                .map { charRanges[it] }
                .joinToString("")
        // Gives regNo, the start and end dates as eight digits each, and the random suffix, joined
        // by underscores.
        return "${regNo}_${formatter.format(range.start)}_${formatter.format(range.end)}_$randomPart"
    }

    /**
     * Takes the first path emitted for the current range, so the export matches what the map
     * displays.
     */
    fun exportGpx(outputStream: OutputStream): Completable =
            line.take(1).singleOrError()
                    .flatMapCompletable { gpxExportRepo.exportGpx(outputStream, it) }

    override fun onCleared() {
        // Ends the map type persistence subscription that init started.
        disposables.dispose()
        super.onCleared()
    }
}
