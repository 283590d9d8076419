/*
 * Loads a vehicle's position history for a chosen date range and turns it into list items, map
 * markers, camera moves and a precision circle for one selected position. Changing the date range
 * triggers a new repository query. The resulting groups are sorted by group number and reduced to
 * each group's best position, which feeds both the list and the markers. The marker list then
 * drives a camera fit over all points, while the selected position number drives a zoom onto that
 * point and its circle. The chosen map type is kept in a subject and written back to preferences.
 */
package lv.caldevan.checkgps.viewmodels.history

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLngBounds
import com.jakewharton.rx.replayingShare
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import lv.caldevan.core.MapHelpers
import lv.caldevan.core.prefs.Prefs
import lv.caldevan.extensions.safeSubscribeLogError
import lv.caldevan.repositories.RepositoryManager
import lv.caldevan.repositories.history.HistoryPositionGroup
import lv.caldevan.repositories.history.HistoryRepository
import org.threeten.bp.LocalDate

class HistoryViewModel(application: Application, regNo: String) : AndroidViewModel(application) {

    private val repo: HistoryRepository by lazy { RepositoryManager.getInstance(application).historyRepository }
    /**
     * Although lazy, this is resolved during construction, because the mapType initializer reads
     * it.
     */
    private val prefs: Prefs by lazy { Prefs.getInstance(getApplication()) }

    private val disposables = CompositeDisposable()

    /**
     * Starts as yesterday through today, and each new range emitted here re-runs the history
     * query.
     */
    val selectedDateRange: BehaviorSubject<DateRange> =
        BehaviorSubject.createDefault(DateRange(LocalDate.now().minusDays(1), LocalDate.now()))
    /**
     * -1 stands for no selection; deselectPosition emits it.
     */
    val selectedPos: BehaviorSubject<Int> = BehaviorSubject.createDefault(-1)

    /**
     * switchMapSingle drops the result of a query still running when a newer range arrives.
     * replayingShare lets items and markers share one query and hands the last list to late
     * subscribers.
     */
    private val historyData: Observable<List<HistoryPositionGroup>> = selectedDateRange
        .switchMapSingle { repo.getHistory(regNo, it.start, it.end) }
        .replayingShare()

    val historyItems: Observable<List<HistoryItem>> = historyData
        .map { it.sortedBy { it.groupNumber } }
        .map {
            // Groups without a best position are dropped, so this list can be shorter than the
            // number of groups.
            it.mapNotNull { it.getBestPosition()?.toHistoryItem(it.groupNumber) }
        }
        .replayingShare()

    val historyMarkerData: Observable<List<HistoryMarkerData>> = historyData
        .map { it.sortedBy { it.groupNumber } }
        .map { it.mapNotNull { it.getBestPosition()?.toHistoryMarker(it.groupNumber) } }
        .replayingShare()

    private val boundsCameraUpdates: Observable<CameraUpdate> = historyMarkerData
        .flatMapMaybe { positions ->
            when {
                // Two or more points are framed by their bounds with 40 pixels of padding; a
                // single point is shown centred at DEFAULT_MAP_ZOOM instead, and an empty list moves
                // nothing.
                positions.size >= 2 -> {
                    val boundsBuilder = LatLngBounds.builder()
                    positions.forEach {
                        boundsBuilder.include(it.toLatLng())
                    }

                    boundsBuilder.ensureZoomLimit()
                    Maybe.just(
                        CameraUpdateFactory.newLatLngBounds(
                            boundsBuilder.build(),
                            40
                        )
                    )
                }
                positions.size == 1 -> {
                    Maybe.just(
                        CameraUpdateFactory.newLatLngZoom(
                            positions[0].toLatLng(),
                            DEFAULT_MAP_ZOOM
                        )
                    )
                }
                else -> {
                    Maybe.empty()
                }
            }
        }
        .replayingShare()

    /**
     * Uses flatMapMaybe rather than switchMap, so each selection's lookup finishes even if another
     * selection follows.
     */
    private val selectedPosCameraUpdate: Observable<CameraUpdate> =
        selectedPos
            .filter { it > 0 }
            .flatMapMaybe { selectedPosNo ->
                return@flatMapMaybe historyMarkerData.take(1)
                    .singleOrError()
                    .flatMapMaybe {
                        val selectedPos = it.find { pos -> pos.number == selectedPosNo }

                        if (selectedPos != null) {
                            Maybe.just(selectedPos)
                        } else {
                            // An unmatched number emits nothing, leaving the camera where it is.
                            Maybe.empty()
                        }
                    }
            }
            .map { position ->
                if (position.radius == 0) {
                    CameraUpdateFactory.newLatLngZoom(
                        position.toLatLng(),
                        DEFAULT_MAP_ZOOM
                    )
                } else {
                    // The circle's diameter sets the framed area, e.g. radius 25 gives a 50 by 50
                    // area around the point, with 40 pixels of padding.
                    CameraUpdateFactory.newLatLngBounds(
                        MapHelpers.boundsWithCenterAndLatLngDistance(
                            position.toLatLng(),
                            position.radius * 2f,
                            position.radius * 2f
                        ),
                        40
                    )
                }
            }
            .replayingShare()

    /**
     * Fit-all and selection updates interleave, and whichever emitted last decides the view.
     */
    val cameraUpdates: Observable<CameraUpdate> =
        Observable.merge(boundsCameraUpdates, selectedPosCameraUpdate)

    val precisionCircle: Observable<PrecisionCircleData> =
        selectedPos
            .switchMap { selectedPosNo ->
                historyMarkerData
                    .map {
                        val position = it.find { it.number == selectedPosNo }
                        position?.toPrecisionCircle() ?: EMPTY_PRECISION_CIRCLE_DATA
                    }
            }.replayingShare()

    /**
     * Falls back to the normal map type when no preference is stored.
     */
    val mapType: BehaviorSubject<Int> = BehaviorSubject.createDefault(prefs.mapType ?: GoogleMap.MAP_TYPE_NORMAL)

    fun selectPosition(selectedPosNo: Int) {
        selectedPos.onNext(selectedPosNo)
    }

    fun deselectPosition() {
        selectedPos.onNext(-1)
    }

    fun selectDateRange(start: LocalDate, end: LocalDate) {
        selectedDateRange.onNext(DateRange(start, end))
    }

    override fun onCleared() {
        // Only the map-type persistence is registered here; the other streams are disposed by
        // their own subscribers.
        disposables.dispose()

        super.onCleared()
    }

    init {
        // Persist only changes made after the initial value
        mapType.distinctUntilChanged()
            .skip(1)
            .safeSubscribeLogError {
                prefs.mapType = it
            }
            .addTo(disposables)
    }
}
