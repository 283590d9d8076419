/*
 * Draws one history period on a map and in a list: a blue polyline for the whole route, a red
 * polyline for the selected part, and numbered stop markers, all fed by Rx streams from
 * AdvancedHistoryViewModel. Each map-bound stream is switched onto mapSubject, so drawing waits
 * for a map and restarts on whichever map is emitted last. Every subscription goes into the
 * inherited disposables. A change of date range clears the overlays and the list before new data
 * arrives. Taps on markers, the map and list rows go back to the view model, and the toolbar's GPX
 * item starts a create-document flow that ends in onActivityResult.
 */
package lv.caldevan.checkgps.views.history

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

import com.google.android.material.snackbar.Snackbar

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

import lv.caldevan.checkgps.views.R
import lv.caldevan.checkgps.viewmodels.history.AdvancedHistoryViewModel
import lv.caldevan.checkgps.viewmodels.history.DateRange
import lv.caldevan.checkgps.viewmodels.history.StoppingMarkerData
import lv.caldevan.core.MapHelpers
import lv.caldevan.extensions.AndroidBaseViewModelFactory
import lv.caldevan.extensions.safeSubscribeLogError
import lv.caldevan.repositories.history.IRoutePart
import lv.caldevan.repositories.history.NotEnoughPointsException

import org.threeten.bp.LocalDate

class AdvancedHistoryFragment : BaseHistoryFragment() {

    /**
     * Built lazily by a factory that receives the application and args.regNo, so the navigation
     * arguments must be readable at first access.
     */
    private val viewModel: AdvancedHistoryViewModel by lazy {
        ViewModelProvider(
                this,
                AndroidBaseViewModelFactory({ AdvancedHistoryViewModel(requireActivity().application, args.regNo) }, requireActivity().application)
        ).get(AdvancedHistoryViewModel::class.java)
    }

    /**
     * These handles are kept so each new emission can remove the previously drawn line before
     * adding its replacement.
     */
    private var line: Polyline? = null
    private var selectedLine: Polyline? = null
    /**
     * Stop number to drawn marker; it lets marker clicks be turned back into stop numbers and
     * selected numbers be turned into markers.
     */
    private val stoppingsMarkers = mutableMapOf<Int, Marker>()

    val args: AdvancedHistoryFragmentArgs by navArgs()

    /**
     * Each setup step calls requireView, so this must run only once the layout exists.
     */
    override fun onLayoutReady() {
        super.onLayoutReady()
        setupToolbarMenu()
        setupLine()
        setupMarkers()
        setupList()
    }

    private fun setupToolbarMenu() {
        // The line item is hidden only if the menu has it; only the GPX item is handled, and any
        // other item returns false so the click is not consumed.
        requireView().findViewById<Toolbar>(R.id.history_toolbar).menu.findItem(R.id.menu_history_line)?.let { it.isVisible = false }
        requireView().findViewById<Toolbar>(R.id.history_toolbar).setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.menu_history_gpx -> {
                    createGpxFile()
                    true
                }
                else -> false
            }
        }
    }

    /**
     * An empty coordinate list is what signals to the base class that there are no positions to
     * show.
     */
    override fun isNoPositions() = viewModel.lineCoords.map { it.isEmpty() }

    override fun isLoading() = viewModel.isLoading

    override fun selectedDateRange() = viewModel.selectedDateRange

    override fun onNewDateRangeSelected(start: LocalDate, end: LocalDate) {
        viewModel.selectDateRange(start, end)
    }

    override fun showDatePicker(current: DateRange) {
        findNavController().navigate(AdvancedHistoryFragmentDirections.actionPickPeriodFromAdvanced(current.start.toString(), current.end.toString()))
    }

    override fun mapType(): Observable<Int> = viewModel.mapType

    override fun mapCameraUpdates() = viewModel.cameraUpdates

    override fun onMarkerClicked(marker: Marker): Boolean {
        // Searches the map values for the tapped marker; returning true consumes the click only
        // for stop markers, so other markers keep the map's default click handling.
        val selectedIdx = stoppingsMarkers.filterValues { it == marker }.keys
        if (selectedIdx.isNotEmpty()) {
            viewModel.selectStopping(selectedIdx.first())
            return true
        }
        return false
    }

    override fun onMapClicked() = viewModel.deselectStopping()

    /**
     * Numbers without a drawn marker are dropped by the filter, so the following lookup finds an
     * entry.
     */
    override fun selectedMarker() = viewModel.selectedStoppingNumber
            .filter { stoppingsMarkers.containsKey(it) }
            .map { stoppingsMarkers[it]!! }

    private fun setupLine() {
        // switchMap drops the previous lineCoords subscription when a new map arrives. Polylines
        // are touched on the main thread, and onErrorReturn ends the stream with one Unit instead
        // of passing the error on.
        mapSubject
                .switchMap { map ->
                    viewModel.lineCoords
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext { coords ->
                                line?.remove()
                                // Removing before adding keeps at most one blue route line on the
                                // map.
                                line = null

                                val options = PolylineOptions().apply {
                                    color(Color.BLUE)
                                    geodesic(true)
                                    width(5f)
                                    addAll(coords)
                                }
                                line = map.addPolyline(options)
                            }
                            .map { Unit }
                }
                .onErrorReturn { }
                .safeSubscribeLogError()
                .addTo(disposables)

        mapSubject
                .switchMap { map ->
                    viewModel.selectedLineCoords
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext { coords ->
                                selectedLine?.remove()
                                selectedLine = null

                                val options = PolylineOptions().apply {
                                    color(Color.RED)
                                    geodesic(true)
                                    width(5f)
                                    // A z-index of 1 draws the red selection above the blue route,
                                    // which keeps the default of 0.
                                    zIndex(1f)
                                    addAll(coords)
                                }
                                selectedLine = map.addPolyline(options)
                            }
                            .map { Unit }
                }
                .onErrorReturn { }
                .safeSubscribeLogError()
                .addTo(disposables)

        // skip(1) ignores the range already current at subscription, and distinctUntilChanged
        // ignores reselecting the same range, so only a real change wipes the lines.
        viewModel.selectedDateRange.distinctUntilChanged().skip(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // remove existing lines
                    line?.remove()
                    selectedLine?.remove()
                }
                .addTo(disposables)
    }

    private fun setupMarkers() {
        // The map is paired with each marker list so the subscriber knows which map to draw on.
        mapSubject
                .switchMap { map ->
                    viewModel.stoppingsMarkers.map { map to it }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribeLogError { (map, stoppingsMarkers) ->
                    // remove existing markers
                    this.stoppingsMarkers.forEach { it.value.remove() }
                    this.stoppingsMarkers.clear()

                    stoppingsMarkers.forEach { marker ->
                        val options = MarkerOptions().apply {
                            position(marker.coord)
                            title(markerDateFormat.format(marker.time))
                            // Centering the anchor puts the middle of the ring icon on the stop
                            // coordinate.
                            anchor(0.5f, 0.5f)
                            icon(
                                    marker.generateIcon()
                            )
                        }
                        val addedMarker = map.addMarker(options)

                        // Keyed by stop number; a later stop with the same number replaces the
                        // earlier entry here.
                        this.stoppingsMarkers[marker.number] = addedMarker
                    }
                }
                .addTo(disposables)

        // Same skip and distinct rule as for the lines, so markers are cleared only when the range
        // really changes.
        viewModel.selectedDateRange.distinctUntilChanged().skip(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // remove existing markers
                    stoppingsMarkers.forEach { it.value.remove() }
                    stoppingsMarkers.clear()
                }
                .addTo(disposables)
    }

    private fun setupList() {
        // The adapter starts empty and is refilled by updateRows on every distinct route emission.
        val items = mutableListOf<IRoutePart>()
        val adapter = AdvancedHistoryListAdapter(items)

        viewModel.route.distinctUntilChanged().observeOn(AndroidSchedulers.mainThread()).safeSubscribeLogError {
            adapter.updateRows(it)
        }.addTo(disposables)

        requireView().findViewById<RecyclerView>(R.id.history_list).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.history_list).addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        // Row selections from the adapter are forwarded to the view model.
        adapter.selectedPart.subscribe {
            viewModel.selectRoutePart(it)
        }.addTo(disposables)

        // Clears the rows as soon as the range changes, so old parts are not shown while the new
        // route loads.
        viewModel.selectedDateRange.distinctUntilChanged().skip(1).observeOn(AndroidSchedulers.mainThread()).subscribe {
            adapter.clearData()
        }.addTo(disposables)
    }

    /**
     * Request code that ties the create-document result back to this export in onActivityResult.
     */
    val CREATE_FILE = 1

    private fun createGpxFile() {
        val filename = viewModel.makeGpxFilename()

        // The system picker lets the user choose where the file goes, and CATEGORY_OPENABLE asks
        // for a URI that can be opened as a stream. A base name such as "route" is offered as
        // "route.gpx".
        Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "application/gpx+xml"
            putExtra(Intent.EXTRA_TITLE, "$filename.gpx")
        }.also { intent ->
            startActivityForResult(intent, CREATE_FILE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        // A cancelled picker or any other request code is ignored.
        if (requestCode == CREATE_FILE && resultCode == Activity.RESULT_OK) {
            // The result data contains a URI for the document the user created.
            resultData?.data?.also { uri ->
                val output = requireContext().contentResolver.openOutputStream(uri)
                if (output != null) {
                    // The Snackbar stays until dismissed; its share action sends the same document
                    // URI through a chooser.
                    viewModel.exportGpx(output).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                            onComplete = {
                                Snackbar.make(requireView().findViewById<CoordinatorLayout>(R.id.history_coordinator), R.string.history_gpx_exported_stored, Snackbar.LENGTH_INDEFINITE).setAction(R.string.common_share) {
                                    Intent().apply {
                                        action = Intent.ACTION_SEND
                                        putExtra(Intent.EXTRA_STREAM, uri)
                                        type = "application/gpx+xml"
                                    }.also { intent ->
                                        startActivity(Intent.createChooser(intent, getString(R.string.history_share_gpx_to)))
                                    }
                                }.show()
                            },
                            onError = {
                                if (it is NotEnoughPointsException) {
                                    Toast.makeText(context, R.string.history_gpx_err_no_points, Toast.LENGTH_SHORT).show()
                                } else {
                                    Toast.makeText(context, R.string.history_gpx_err_unknown, Toast.LENGTH_SHORT).show()
                                }
                            }
                    ).addTo(disposables)
                } else {
                    Log.d("gpx export", "error: output stream was null")
                }
            }
        }
    }

    /**
     * Renders a stop's marker icon: it inflates the marker layout, writes the stop number, tints
     * the ring background and turns the whole view into a bitmap for the map.
     */
    internal fun StoppingMarkerData.generateIcon(): BitmapDescriptor {
        val colorHighlighted = ResourcesCompat.getColor(resources, R.color.colorPositionGps, null)

        val inflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val customMarkerView = inflater.inflate(
                R.layout.marker_history,
                null
        )

        // Size is given in raw pixels, 24 by 24, before the view is drawn to a bitmap.
        customMarkerView.layoutParams = ViewGroup.LayoutParams(24, 24)
        customMarkerView.findViewById<TextView>(R.id.history_marker_text).text = number.toString()
        // Numbers below 100, such as 7 or 42, use the two-character text size, while 100 and above
        // use the smaller size for more characters.
        if (number < 100) {
            customMarkerView.findViewById<TextView>(R.id.history_marker_text)
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_size_marker_two_chars))
        } else {
            customMarkerView.findViewById<TextView>(R.id.history_marker_text)
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_size_marker_more_chars))
        }

        val iconNotHighlighted = BitmapFactory.decodeResource(resources, R.drawable.ic_stop_ring)
        // Decoded resource bitmaps are usually immutable, so a mutable ARGB_8888 copy is made for
        // the Canvas to draw into.
        val iconHighlighted = iconNotHighlighted.copy(Bitmap.Config.ARGB_8888, true)

        val canvas = Canvas(iconHighlighted)
        // MULTIPLY scales each pixel's color by the highlight color and multiplies alpha too, so
        // transparent areas of the ring stay transparent.
        canvas.drawColor(colorHighlighted, PorterDuff.Mode.MULTIPLY)

        customMarkerView.findViewById<LinearLayout>(R.id.history_marker_container).background = BitmapDrawable(resources, iconHighlighted)

        return BitmapDescriptorFactory.fromBitmap(MapHelpers.getBitmapFromView(customMarkerView))
    }
}
