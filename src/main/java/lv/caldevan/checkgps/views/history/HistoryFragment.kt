/*
 * Shows the position history for args.regNo from HistoryViewModel as map markers, an optional
 * connecting polyline, a precision circle and a scrolling list. onLayoutReady wires each part
 * once: every setup method joins the base class's mapSubject with view-model streams, moves to the
 * main thread and redraws its own map objects, with all subscriptions added to disposables.
 * historyPointMarkers is the state they share: it maps point numbers to drawn markers, so marker
 * clicks become selectPosition calls and selected positions become markers again. A toolbar toggle
 * in isShowLines switches between numbered icons and plain dots plus a line, and each part also
 * clears itself when the date range changes.
 */
package lv.caldevan.checkgps.views.history

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

import lv.caldevan.checkgps.views.R
import lv.caldevan.checkgps.viewmodels.history.DateRange
import lv.caldevan.checkgps.viewmodels.history.HistoryMarkerData
import lv.caldevan.checkgps.viewmodels.history.HistoryViewModel
import lv.caldevan.checkgps.viewmodels.history.toLatLng
import lv.caldevan.checkgps.viewmodels.history.EMPTY_PRECISION_CIRCLE_DATA
import lv.caldevan.core.LoadingTracker
import lv.caldevan.core.MapHelpers
import lv.caldevan.core.cgps.SensorType
import lv.caldevan.extensions.AndroidBaseViewModelFactory
import lv.caldevan.extensions.getPromisedValue
import lv.caldevan.extensions.safeSubscribeLogError
import lv.caldevan.extensions.vectorToBitmap

import org.threeten.bp.LocalDate

class HistoryFragment : BaseHistoryFragment() {

    // BEGIN STATE

    val args: HistoryFragmentArgs by navArgs()
    /**
     * Built on first access, so it needs the fragment attached to an activity; the factory passes
     * args.regNo into the view model, and ViewModelProvider keys it to this fragment.
     */
    internal val viewModel by lazy {
        val viewModelCreator = { HistoryViewModel(requireActivity().application, args.regNo) }
        val factory = AndroidBaseViewModelFactory(viewModelCreator, requireActivity().application)
        ViewModelProvider(this, factory).get(HistoryViewModel::class.java)
    }

    // whether the points are shown as dots joined by a line
    private val isShowLines = BehaviorSubject.createDefault(false)

    // maintain strong references to all markers except for when the selecteddate changes
    private val historyPointMarkers = mutableMapOf<Int, Marker>()

    // END STATE

    override fun onLayoutReady() {
        // The base setup runs first, and then each part subscribes to the view-model streams.
        super.onLayoutReady()

        setupToolbarMenu()
        setupMarkers()
        setupLine()
        setupRadiusCircle()
        setupList()
    }

    private fun setupToolbarMenu() {
        // hide the GPX menu item
        requireView().findViewById<Toolbar>(R.id.history_toolbar).menu.findItem(R.id.menu_history_gpx)
            ?.isVisible = false

        // set up menu item listener
        requireView().findViewById<Toolbar>(R.id.history_toolbar).setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.menu_history_line -> {
                    // Flips the current value; the new value restarts the marker and line streams,
                    // which redraw with or without the line.
                    isShowLines.onNext(!isShowLines.getPromisedValue())
                    return@setOnMenuItemClickListener true
                }
                else -> return@setOnMenuItemClickListener false
            }
        }
    }

    /**
     * Loading state is read from the shared tracker under the "history.get" key.
     */
    override fun isLoading(): Observable<Boolean> = LoadingTracker.getLoading("history.get")

    /**
     * Emits true whenever the view model's item list is empty.
     */
    override fun isNoPositions(): Observable<Boolean> =
        viewModel.historyItems.map {
            it.isEmpty()
        }

    override fun selectedDateRange(): BehaviorSubject<DateRange> = viewModel.selectedDateRange

    override fun onNewDateRangeSelected(start: LocalDate, end: LocalDate) =
        viewModel.selectDateRange(start, end)

    override fun showDatePicker(current: DateRange) {
        val navCon = findNavController()
        // Both dates go to the picker as ISO-8601 text from LocalDate.toString.
        val directions = HistoryFragmentDirections.actionPickPeriod(current.start.toString(), current.end.toString())
        navCon.navigate(directions)
    }

    override fun mapType(): Observable<Int> = viewModel.mapType

    override fun mapCameraUpdates(): Observable<CameraUpdate> = viewModel.cameraUpdates

    override fun onMarkerClicked(marker: Marker): Boolean {
        // Reverse lookup by value, scanning every stored marker; markers not in the map are left
        // unhandled by returning false.
        val ids = historyPointMarkers.filterValues { it == marker }.keys

        if (ids.isNotEmpty()) {
            viewModel.selectPosition(ids.first())
            return true
        } else {
            return false
        }
    }

    override fun onMapClicked() {
        viewModel.deselectPosition()
    }

    override fun selectedMarker(): Observable<Marker> {
        // Drops selected ids with no drawn marker, for example before drawing or after a range
        // change cleared the map, so the !! below only meets keys that were present when checked.
        return viewModel.selectedPos.filter {
            it in historyPointMarkers.keys
        }.map {
            historyPointMarkers[it]!!
        }
    }

    private fun setupMarkers() {
        // switchMap restarts the combination whenever a new map instance arrives; combineLatest
        // waits for both points and the line toggle, and distinctUntilChanged skips a triple equal
        // to the last one.
        val markerData = mapSubject.switchMap { gmap ->
            Observables.combineLatest(viewModel.historyMarkerData, isShowLines) { points, showLines ->
                Triple(gmap, points, showLines)
            }.distinctUntilChanged()

        }.observeOn(AndroidSchedulers.mainThread())

        // Each emission is a full redraw: every old marker is removed before the new list is
        // drawn, so stale markers never stay on the map.
        markerData
            .safeSubscribeLogError { (map, points, showLines) ->
                // remove all points
                for ((_, marker) in historyPointMarkers) {
                    marker.remove()
                }
                historyPointMarkers.clear()

                // add new list of points
                for (p in points) {
                    val title = markerDateFormat.format(p.time)
                    val markerOptions = MarkerOptions().position(p.toLatLng()).title(title)
                            .anchor(0.5f, 0.5f)
                    // With lines on, each point gets the small cached dot for its sensor;
                    // otherwise a numbered icon is rendered for every point on every redraw.
                    if (showLines) {
                        markerOptions.icon(p.getCachedDotMarker())
                    } else {
                        markerOptions.icon(p.generateIcon())
                    }
                    // Markers are keyed by the point's number, which is also the id passed to
                    // selectPosition.
                    val id = p.number
                    val marker = map.addMarker(markerOptions)
                    historyPointMarkers[id] = marker
                }
            }.addTo(disposables)

        // remove points when changing date range
        viewModel.selectedDateRange.distinctUntilChanged().skip(1)
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                for ((_, marker) in historyPointMarkers) {
                    marker.remove()
                }
                historyPointMarkers.clear()
            }.addTo(disposables)
    }

    /**
     * Keeps the drawn polyline so it can be removed before the next one is drawn.
     */
    private var line: Polyline? = null

    private fun setupLine() {

        // Toggling the line resubscribes to historyMarkerData, and every points emission redraws
        // even if it is unchanged.
        val lineData = mapSubject.switchMap { map ->
            isShowLines.distinctUntilChanged().switchMap { showLine ->
                viewModel.historyMarkerData.map { points ->
                    return@map Triple(map, showLine, points)
                }
            }
        }.observeOn(AndroidSchedulers.mainThread())

        lineData.safeSubscribeLogError { (map, showLine, points) ->
            // remove the previous line
            line?.remove()
            line = null

            // add new line, if set
            if (showLine) {
                // The points are joined in list order; geodesic draws each segment along the
                // earth's curve instead of a straight screen line.
                val polyLineOptions = PolylineOptions().color(Color.BLUE).geodesic(true).width(3.0f)
                for (p in points) {
                    polyLineOptions.add(p.toLatLng())
                }
                line = map.addPolyline(polyLineOptions)
            }
        }.addTo(disposables)

        // Skips the replayed current range, as the marker clearing does.
        viewModel.selectedDateRange.distinctUntilChanged().skip(1)
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                line?.remove()
            }.addTo(disposables)
    }

    private var circle: Circle? = null

    private fun setupRadiusCircle() {
        // Unlike the markers, the old circle is removed in doOnNext on the main thread for every
        // distinct value. This happens before filtering, so an EMPTY_PRECISION_CIRCLE_DATA value
        // hides the circle without drawing a new one.
        val circleData = mapSubject.switchMap { map ->
            viewModel.precisionCircle.distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread()).doOnNext {
                    circle?.remove()
                    circle = null
                }.filter {
                    it != EMPTY_PRECISION_CIRCLE_DATA // filter only non-default data
                }.map {
                    return@map Pair(map, it)
                }
        }.observeOn(AndroidSchedulers.mainThread())

        circleData.safeSubscribeLogError { (map, circleData) ->
            if (circleData.radius > 0) {
                val circleOptions =
                        CircleOptions().center(circleData.toLatLng()).radius(circleData.radius.toDouble())
                                .fillColor(ContextCompat.getColor(requireContext(), R.color.colorTranspBlue))
                                .strokeColor(ContextCompat.getColor(requireContext(), R.color.colorBlue)).strokeWidth(4f)
                circle = map.addCircle(circleOptions)
            }
        }.addTo(disposables)

        viewModel.selectedDateRange.distinctUntilChanged().skip(1)
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                circle?.remove()
            }.addTo(disposables)

    }

    private fun setupList() {
        // A tap on a list row goes through the same selectPosition path as a marker click, so the
        // map selection follows the list.
        val listAdapter = HistoryPostionsListAdapter { id ->
            viewModel.selectPosition(id)
        }

        // Identical consecutive lists are skipped, so the adapter is not updated needlessly.
        viewModel.historyItems.distinctUntilChanged().observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError { items ->
                listAdapter.update(items)
            }.addTo(disposables)

        requireView().findViewById<RecyclerView>(R.id.history_list).adapter = listAdapter
        requireView().findViewById<RecyclerView>(R.id.history_list)
            .addItemDecoration(DividerItemDecoration(requireContext(), LinearLayoutManager.VERTICAL))

        // Empties the list as soon as the range changes, before new items arrive.
        viewModel.selectedDateRange.distinctUntilChanged().skip(1)
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                listAdapter.clearData()
            }.addTo(disposables)
    }

    // BEGIN DOT WITH CIRCLE MARKER FOR MAP POINTS

    // maintain cached markers for GPS, GOOGLE and so on
    internal val dotMarkerGps by lazy { generateDot(SensorType.GPS) }
    /**
     * Each sensor's dot is built once on first use and then reused by every marker with that
     * sensor while lines are shown.
     */
    internal val dotMarkerGoogle by lazy { generateDot(SensorType.GOOGLE) }
    internal val dotMarkerUnwired by lazy { generateDot(SensorType.UNWIRED) }
    internal val dotMarkerUloc by lazy { generateDot(SensorType.ULOC) }
    internal val dotMarkerDefault by lazy { generateDot(SensorType.BAD_GPS) }

    internal fun HistoryMarkerData.getCachedDotMarker(): BitmapDescriptor {
        // The when covers every sensor type with no else, so adding a SensorType value will not
        // compile until it is handled here; BAD_GPS gets the default colour.
        return when (sensor) {
            SensorType.GPS -> dotMarkerGps
            SensorType.GOOGLE -> dotMarkerGoogle
            SensorType.UNWIRED -> dotMarkerUnwired
            SensorType.ULOC -> dotMarkerUloc
            SensorType.BAD_GPS -> dotMarkerDefault
        }
    }

    private fun generateDot(type: SensorType): BitmapDescriptor {
        val finalPositionColor = when (type) {
            SensorType.GPS -> R.color.colorPositionGps
            SensorType.GOOGLE -> R.color.colorPositionGoogle
            SensorType.UNWIRED -> R.color.colorPositionUnwired
            SensorType.ULOC -> R.color.colorPositionUloc
            SensorType.BAD_GPS -> R.color.colorPositionDefault
        }

        // The dot vector is rasterised and tinted with the sensor colour.
        val bitmap =
                requireContext().vectorToBitmap(R.drawable.marker_dot, ResourcesCompat.getColor(resources, finalPositionColor, null))
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    internal fun HistoryMarkerData.generateIcon(): BitmapDescriptor {
        // Uses the same sensor-to-colour mapping as generateDot.
        val finalPositionColor = when (sensor) {
            SensorType.GPS -> R.color.colorPositionGps
            SensorType.GOOGLE -> R.color.colorPositionGoogle
            SensorType.UNWIRED -> R.color.colorPositionUnwired
            SensorType.ULOC -> R.color.colorPositionUloc
            SensorType.BAD_GPS -> R.color.colorPositionDefault
        }

        val view = (requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.marker_history, null
        )
        // Fixed 24×24 pixel size for the inflated view before it is rendered.
        view.layoutParams = ViewGroup.LayoutParams(24, 24)
        view.findViewById<TextView>(R.id.history_marker_text).text = number.toString()

        // Numbers 0–99 use the two-character text size; 100 and above, for example 100 or 1234,
        // use the size for longer text.
        if (number < 100) {
            view.findViewById<TextView>(R.id.history_marker_text)
                    .setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimension(R.dimen.text_size_marker_two_chars)
                    )
        } else {
            view.findViewById<TextView>(R.id.history_marker_text)
                    .setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimension(R.dimen.text_size_marker_more_chars)
                    )
        }

        // The decoded resource is copied into a mutable ARGB_8888 bitmap because Canvas can only
        // draw into a mutable bitmap.
        val ringBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_stop_ring).copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(ringBitmap)

        // MULTIPLY scales each ring pixel by the sensor colour, so white parts take the colour and
        // dark parts stay dark.
        canvas.drawColor(ResourcesCompat.getColor(resources, finalPositionColor, null), PorterDuff.Mode.MULTIPLY)
        view.findViewById<LinearLayout>(R.id.history_marker_container)
                .setBackgroundDrawable(BitmapDrawable(resources, ringBitmap))

        // The styled view is rendered into a bitmap, and that bitmap becomes the marker icon.
        return BitmapDescriptorFactory.fromBitmap(MapHelpers.getBitmapFromView(view))
    }


    // END DOT MARKER
}
