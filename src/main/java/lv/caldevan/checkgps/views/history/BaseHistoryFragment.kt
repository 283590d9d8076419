/*
 * Base for history screens that show positions on a Google map, with a bottom sheet, a selected
 * date period and loading and empty-state indicators. Subclasses supply data as streams and react
 * to events through the abstract members, and this class binds them to the views in onLayoutReady.
 * The GoogleMap arrives asynchronously and is published through mapSubject, so every map-dependent
 * binding starts from that subject and waits for the map. The MapView's lifecycle is forwarded by
 * hand from the fragment's callbacks.
 */
package lv.caldevan.checkgps.views.history

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.navigation.fragment.findNavController
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.Marker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.jakewharton.rx.replayingShare
import com.torvoto.rxgooglemap.MapObservableProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import lv.caldevan.checkgps.viewmodels.history.DateRange
import lv.caldevan.checkgps.views.BaseFragment
import lv.caldevan.checkgps.views.R
import lv.caldevan.checkgps.views.periodpicker.KEY_SELECT_PERIOD_RESULT
import lv.caldevan.core.trackLoadingUntilFirst
import lv.caldevan.extensions.dpToPx
import lv.caldevan.extensions.getPromisedValue
import lv.caldevan.extensions.safeSubscribeLogError
import lv.caldevan.extensions.toVisibility
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

/**
 * Map padding moves the map's controls and camera target inward. Here 50dp at top and bottom suits
 * the collapsed sheet, while the expanded variant keeps 300dp at the bottom for the open sheet.
 */
internal fun GoogleMap.setPaddingForCollapsed(context: Context) {
    setPadding(0, context.dpToPx(50), 0, context.dpToPx(50))
}

internal fun GoogleMap.setPaddingForExpanded(context: Context) {
    setPadding(0, context.dpToPx(50), 0, context.dpToPx(300))
}

abstract class BaseHistoryFragment : BaseFragment() {

    /**
     * Checks only fine location, so with coarse location alone the my-location layer stays off in
     * setupMap.
     */
    private fun isLocationPermission() =
        ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /**
     * Pattern: hour and minute, a bar, then the day and the abbreviated month.
     */
    val markerDateFormat = DateTimeFormatter.ofPattern("HH:mm | dd. MMM")
    /**
     * Holds the GoogleMap once it is ready and gives it to any later subscriber. The bottom-sheet
     * handlers read it as a current value, so they rely on the map being ready by then.
     */
    val mapSubject = BehaviorSubject.create<GoogleMap>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_history, container, false)
        // MapView needs its lifecycle calls forwarded by hand, starting with onCreate here;
        // the others follow below.
        view.findViewById<MapView>(R.id.history_map)?.onCreate(savedInstanceState)
        return view
    }

    override fun onLayoutReady() {
        setupToolbar()
        setupMap()
        setupPeriod()
        setupBottomSheet()
        setupIndicators()
    }

    private fun setupToolbar() {
        setHasOptionsMenu(true)
        super.setupToolbar(requireView().findViewById(R.id.history_toolbar))
    }

    private fun setupIndicators() {
        //No positions fragment on map
        val noPositions = isNoPositions().replayingShare()
        // replayingShare gives each indicator below one shared upstream subscription and replays
        // the last value to late subscribers.
        val loading = isLoading().replayingShare()
        // startWith(false) lets the empty notice be decided as soon as loading emits, before the
        // subclass reports positions. The notice shows only when there are no positions and
        // nothing is loading.
        Observables.combineLatest(noPositions.startWith(false), loading) { noPos, load -> noPos && !load }
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError {
                requireView().findViewById<TextView>(R.id.history_no_positions_map).visibility = it.toVisibility(true)
            }.addTo(disposables)

        //No positions fragment in list
        Observables.combineLatest(noPositions.startWith(false), loading) { noPos, load -> noPos && !load }
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError {
                requireView().findViewById<TextView>(R.id.history_list_no_positions).visibility = it.toVisibility(true)
            }.addTo(disposables)

        //Loading indicator
        loading
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError {
                requireView().findViewById<ProgressBar>(R.id.history_loading_indicator).visibility = it.toVisibility(true)
            }.addTo(disposables)

        //Overlay
        Observables.combineLatest(noPositions.startWith(false), loading) { noPos, load -> noPos || load }
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError {
                requireView().findViewById<View>(R.id.history_overlay).visibility = it.toVisibility(true)
            }.addTo(disposables)
    }

    private fun setupPeriod() {
        val dateFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy")
        selectedDateRange()
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError {
                // A single-day range reads as today or yesterday when it matches one of them, and
                // otherwise as one dd.MM.yyyy date. A longer range shows both ends joined by a
                // dash. LocalDate.now() is read only when the range emits, so the today and
                // yesterday labels change only with a new range.
                requireView().findViewById<TextView>(R.id.history_selected_period).text = when {
                    it.start == it.end && it.start == LocalDate.now() -> getString(R.string.common_today)
                    it.start == it.end && it.start == LocalDate.now().minusDays(1L) -> getString(R.string.common_yesterday)
                    it.start == it.end -> dateFormatter.format(it.start)
                    else -> "${dateFormatter.format(it.start)} - ${dateFormatter.format(it.end)}"
                }
            }.addTo(disposables)
        requireView().findViewById<LinearLayout>(R.id.history_period_container).setOnClickListener {
            // Opens the subclass's picker with the range the subject holds at the moment of the
            // tap.
            showDatePicker(selectedDateRange().getPromisedValue())
        }

        // New range selection event
        findNavController().currentBackStackEntry?.savedStateHandle?.getLiveData<Pair<LocalDate, LocalDate>>(KEY_SELECT_PERIOD_RESULT)?.observe(viewLifecycleOwner) {
            // The picker's result comes back as a pair through this back stack entry's saved
            // state. Observing with viewLifecycleOwner stops delivery once the view is destroyed.
            onNewDateRangeSelected(it.first, it.second)
        }
    }

    private fun setupMap() {
        // Map ready and track loading
        MapObservableProvider(requireView().findViewById<MapView>(R.id.history_map))
            .mapReadyObservable
            .trackLoadingUntilFirst("history.map")
            .safeSubscribe(mapSubject)

        // Map padding for the collapsed bottom sheet
        mapSubject
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError {
                it.setPaddingForCollapsed(requireContext())
            }.addTo(disposables)

        // Toggle my position on the map
        mapSubject
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError { it.isMyLocationEnabled = isLocationPermission() }
            .addTo(disposables)

        //Map type change
        Observables.combineLatest(mapType(), mapSubject) { type, map -> Pair(type, map) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError {
                it.second.mapType = it.first
            }.addTo(disposables)

        //Set camera updates
        mapSubject.switchMap { gmap ->
            mapCameraUpdates().map { Pair(gmap, it) }
        }.observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError {
                it.first.moveCamera(it.second)
            }.addTo(disposables)

        //Marker click
        mapSubject.subscribe {
            // The subclass's result goes back to the map. Returning true consumes the click and
            // suppresses the map's default camera move and info window.
            it.setOnMarkerClickListener { marker -> onMarkerClicked(marker) }
        }.addTo(disposables)

        //Map click
        mapSubject.subscribe {
            it.setOnMapClickListener { onMapClicked() }
        }.addTo(disposables)

        //Marker info window display
        mapSubject
            .switchMap { selectedMarker() }
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError { it.showInfoWindow() }
            .addTo(disposables)
    }

    private fun setupBottomSheet() {
        val sheetBehav = BottomSheetBehavior.from<LinearLayout>(requireView().findViewById(R.id.history_bottom_sheet))
        requireView().findViewById<TextView>(R.id.history_bs_head).setOnClickListener {
            // A collapsed or hidden sheet is expanded; any other state, such as dragging or
            // settling, is collapsed. The padding changes with it, so the camera and controls stay
            // above the sheet.
            if (sheetBehav.state == BottomSheetBehavior.STATE_COLLAPSED || sheetBehav.state == BottomSheetBehavior.STATE_HIDDEN) {
                sheetBehav.state = BottomSheetBehavior.STATE_EXPANDED
                mapSubject.getPromisedValue().setPaddingForExpanded(requireContext())
            } else {
                sheetBehav.state = BottomSheetBehavior.STATE_COLLAPSED
                mapSubject.getPromisedValue().setPaddingForCollapsed(requireContext())
            }
        }

        //Bottom sheet on period change
        selectedDateRange()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError {
                sheetBehav.state = BottomSheetBehavior.STATE_COLLAPSED
                mapSubject.getPromisedValue().setPaddingForCollapsed(requireContext())
            }.addTo(disposables)

    }

    override fun onResume() {
        // Each fragment lifecycle callback passes the same call on to the MapView. The view may
        // already be null in the later callbacks, hence the safe calls.
        requireView().findViewById<MapView>(R.id.history_map)?.onResume()
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        view?.findViewById<MapView>(R.id.history_map)?.onStart()
    }

    override fun onPause() {
        view?.findViewById<MapView>(R.id.history_map)?.onPause()
        super.onPause()
    }

    override fun onStop() {
        view?.findViewById<MapView>(R.id.history_map)?.onStop()
        super.onStop()
    }

    override fun onDestroyView() {
        // The map goes with the view, which is still here; in onDestroy it is already gone.
        view?.findViewById<MapView>(R.id.history_map)?.onDestroy()
        super.onDestroyView()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        view?.findViewById<MapView>(R.id.history_map)?.onLowMemory()
    }

    /**
     * Called when the period row is tapped, with the range currently selected.
     */
    abstract fun showDatePicker(current: DateRange)

    /**
     * Must keep a current value, because the period row reads it when tapped.
     */
    abstract fun selectedDateRange(): BehaviorSubject<DateRange>

    abstract fun isNoPositions(): Observable<Boolean>

    abstract fun isLoading(): Observable<Boolean>

    abstract fun mapType(): Observable<Int>

    /**
     * Subscribed anew for each map through switchMap.
     */
    abstract fun mapCameraUpdates(): Observable<CameraUpdate>

    abstract fun onMarkerClicked(marker: Marker): Boolean

    abstract fun onMapClicked()

    abstract fun selectedMarker(): Observable<Marker>

    /**
     * Receives the start and end chosen in the period picker.
     */
    abstract fun onNewDateRangeSelected(start: LocalDate, end: LocalDate)
}
