/*
 * Shows the user's devices three ways at once, all fed by streams from OverviewViewModel: as
 * markers on a Google map, as a list in a side drawer, and as a bottom-sheet detail panel for the
 * selected device. onLayoutReady wires the toolbar, map, list and details, and most subscriptions
 * are added to the shared disposables. The map is ready only after an asynchronous callback, so it
 * is pushed into mapSubject, and every map-related stream waits for it there. deviceMarkers links
 * device ids to the markers currently drawn; it is rebuilt on each marker-list emission and read
 * by the marker click listener and the selection z-ordering. MapView lifecycle calls are forwarded
 * by hand from the fragment callbacks.
 */
package lv.caldevan.checkgps.views.overview

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.core.widget.ContentLoadingProgressBar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.torvoto.rxgooglemap.MapObservableProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import lv.caldevan.checkgps.viewmodels.overview.DeviceMarkerData
import lv.caldevan.checkgps.viewmodels.overview.DeviceStatus
import lv.caldevan.checkgps.viewmodels.overview.OverviewViewModel
import lv.caldevan.checkgps.views.BaseFragment
import lv.caldevan.checkgps.views.MainActivity
import lv.caldevan.checkgps.views.R
import lv.caldevan.core.LoadingTracker
import lv.caldevan.core.MapHelpers
import lv.caldevan.core.cgps.BatteryLevel
import lv.caldevan.core.prefs.Prefs
import lv.caldevan.core.trackLoadingUntilFirst
import lv.caldevan.extensions.AndroidBaseViewModelFactory
import lv.caldevan.extensions.safeSubscribeLogError
import lv.caldevan.extensions.toVisibility
import lv.caldevan.usermessaging.UserMessaging
import org.threeten.bp.format.DateTimeFormatter

class OverviewFragment : BaseFragment() {

    /**
     * Navigation arguments; targetedRegNo is handed to the view model when it is first built.
     */
    private val args: OverviewFragmentArgs by navArgs()
    /**
     * Lazy, so requireActivity and args are only read on first use, after the fragment is
     * attached; ViewModelProvider scoped to this fragment reuses an existing OverviewViewModel and
     * calls the factory only when none exists yet.
     */
    private val viewModel by lazy {
        val app = requireActivity().application
        val factory = AndroidBaseViewModelFactory({
            OverviewViewModel(
                app,
                args.targetedRegNo
            )
        }, app)

        ViewModelProvider(this, factory).get(OverviewViewModel::class.java)
    }

    /**
     * Replays the latest GoogleMap to late subscribers, so streams subscribed after the map became
     * ready still receive it.
     */
    private val mapSubject = BehaviorSubject.create<GoogleMap>()
    /**
     * Keyed by DeviceMarkerData.id; each value is a marker currently on the map.
     */
    private val deviceMarkers = mutableMapOf<Int, Marker>()

    /**
     * Checked each time the map emits, so the my-location layer reflects the permission state at
     * that moment.
     */
    private fun isLocationPermission() = ActivityCompat.checkSelfPermission(
        requireContext(),
        ACCESS_FINE_LOCATION
    ) == PackageManager.PERMISSION_GRANTED

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_overview, container, false)

        // MapView needs its onCreate forwarded with the saved state before it can render; the safe
        // call tolerates a layout without the map view.
        view.findViewById<MapView>(R.id.overview_map)?.onCreate(savedInstanceState)

        return view
    }

    /**
     * All setup methods call requireView, so this must run once the view exists.
     */
    override fun onLayoutReady() {
        setupToolbar()

        setupMap()

        setupList()

        setupDetails()
    }

    private fun setupDetails() {
        // The detail panel is a bottom sheet whose state follows selection: -1 means nothing is
        // selected and hides it, while any other id expands it.
        val sheetBehavior = BottomSheetBehavior.from(requireView().findViewById<ConstraintLayout>(R.id.overview_details))

        viewModel.selectedDevice
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError {
                sheetBehavior.state = if(it != -1)
                    BottomSheetBehavior.STATE_EXPANDED else
                    BottomSheetBehavior.STATE_HIDDEN
            }
            .addTo(disposables)

        // 24-hour hours and minutes, then day.month.year, all zero-padded.
        val timeFormat = DateTimeFormatter.ofPattern("HH:mm dd.MM.yyyy")

        // distinctUntilChanged skips identical detail values; each new value first resets the
        // panel with clearDetails and then fills it, with "--" for any missing value.
        viewModel.detailValues
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError {
                clearDetails()

                requireView().findViewById<TextView>(R.id.overview_details_title).text = it.title

                requireView().findViewById<TextView>(R.id.overview_details_last_pos_value).text = it.lastData?.run(timeFormat::format) ?: "--"

                // Temperature is shown only for CheckGps devices; other devices use GONE so the
                // row takes no space.
                if (it.isCheckGps) {
                    requireView().findViewById<ImageView>(R.id.overview_details_temperature_icon).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.overview_details_temperature_val).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.overview_details_temperature_val).run {
                        text = it.temperature?.run { getString(R.string.common_x_celsius, this) } ?: "--"
                    }
                } else {
                    requireView().findViewById<ImageView>(R.id.overview_details_temperature_icon).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.overview_details_temperature_val).visibility = View.GONE
                }

                requireView().findViewById<TextView>(R.id.overview_details_voltage_val).text =
                    it.voltage?.run { getString(R.string.common_x_volts, this) } ?: "--"

                // INVISIBLE rather than GONE, so the battery slot keeps its space and the layout
                // does not shift.
                if (it.batteryLevel != null) {
                    requireView().findViewById<ImageView>(R.id.overview_details_battery).setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources,
                            getBatteryResource(it.batteryLevel),
                            null
                        )
                    )

                    requireView().findViewById<ImageView>(R.id.overview_details_battery).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ImageView>(R.id.overview_details_battery).visibility = View.INVISIBLE
                }

                // The listener is replaced on every detail emission so it captures the current
                // regNo and isCheckGps; CheckGps devices open plain history and others open
                // advanced history.
                requireView().findViewById<Button>(R.id.overview_btn_device_device_history).setOnClickListener{ _ ->
                    if(it.isCheckGps)
                        findNavController().navigate(OverviewFragmentDirections.actionHistory(it.regNo))
                    else findNavController().navigate(OverviewFragmentDirections.actionAdvancedHistory(it.regNo))
                }
                // Added to disposables, so a config call still pending when the view goes is dropped.
                requireView().findViewById<Button>(R.id.overview_btn_device_settings).setOnClickListener{ _ ->
                    viewModel.prepareForConfig()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy (
                            onError = { UserMessaging.sendError(R.string.overview_error_could_not_access_config) },
                            onSuccess = { id ->
                                if (it.isCheckGps)
                                    findNavController().navigate(OverviewFragmentDirections.actionDeviceConfig(id))
                                else findNavController().navigate(OverviewFragmentDirections.actionBasicDeviceConfig(id))
                            }
                        )
                        .addTo(disposables)
                }
            }
            .addTo(disposables)

        // Set once, outside the detail stream, because prepareForAlarmConfig supplies the regNo
        // used for navigation itself.
        requireView().findViewById<Button>(R.id.overview_btn_device_alarms).setOnClickListener {
            viewModel.prepareForAlarmConfig()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy (
                    onError = { UserMessaging.sendError(R.string.overview_error_could_not_access_alarms_config) },
                    onSuccess = { regNo ->
                        findNavController().navigate(OverviewFragmentDirections.actionAlarmConfigsList(regNo))
                    }
                )
                .addTo(disposables)
        }

        // Combining with detailValues re-applies the spinner/button swap whenever the details
        // change, so after selecting another device the settings button reflects any config load
        // still running under "device.getConfig".
        Observables.combineLatest(
            LoadingTracker.getLoading("device.getConfig"),
            viewModel.detailValues)
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError { (loading, _) ->
                requireView()
                    .findViewById<ProgressBar>(R.id.overview_details_config_loading)
                    ?.visibility = loading.toVisibility(true)

                requireView()
                    .findViewById<Button>(R.id.overview_btn_device_settings)
                    ?.visibility = (!loading).toVisibility(false)
            }
            .addTo(disposables)

        // Same swap for the alarms button, driven only by the "alarmsConfig.reloadAll" load.
        LoadingTracker.getLoading("alarmsConfig.reloadAll")
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError { loading ->
                requireView()
                    .findViewById<ProgressBar>(R.id.overview_details_alarms_config_loading)
                    ?.visibility = loading.toVisibility(true)

                requireView()
                    .findViewById<Button>(R.id.overview_btn_device_alarms)
                    ?.visibility = (!loading).toVisibility(false)
            }
            .addTo(disposables)
    }

    /**
     * Resets only the title, battery and last position; temperature and voltage are overwritten by
     * the detail subscriber right after it is called.
     */
    fun clearDetails() {
        requireView().findViewById<TextView>(R.id.overview_details_title).text = ""
        requireView().findViewById<ImageView>(R.id.overview_details_battery).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.overview_details_last_pos_value).text = "--"
    }

    private fun setupList() {
        // The adapter starts empty and is filled by deviceItems; tapping a row selects that device
        // and closes the drawer from the left edge.
        val devicesAdapter =
            DevicesListAdapter(
                listOf()
            ) {
                viewModel.selectDevice(it)
                requireView().findViewById<DrawerLayout>(R.id.overview_drawer).closeDrawer(Gravity.LEFT)
            }
        viewModel.deviceItems
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError { list -> devicesAdapter.update(list) }
            .addTo(disposables)
        requireView().findViewById<RecyclerView>(R.id.overview_devices_list).adapter = devicesAdapter
        requireView().findViewById<RecyclerView>(R.id.overview_devices_list).addItemDecoration(
            DividerItemDecoration(
                requireContext(),
                DividerItemDecoration.VERTICAL
            )
        )
    }

    fun setupToolbar() {
        // Lets the fragment take part in the options menu alongside the toolbar's own item
        // listener.
        setHasOptionsMenu(true)

        // Returning true marks the menu item as handled; unknown items return false and pass on.
        requireView().findViewById<Toolbar>(R.id.overview_toolbar).setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.menu_overview_alerts -> {
                    findNavController().navigate(OverviewFragmentDirections.actionAllAlerts())
                    true
                }
                R.id.menu_overview_refresh -> {
                    viewModel.refresh()
                    true
                }
                R.id.menu_overview_logout -> {
                    (activity as? MainActivity)?.logout()
                    true
                }
                else -> false
            }
        }

        // The logout item title includes the last stored username, read from Prefs.
        requireView().findViewById<Toolbar>(R.id.overview_toolbar).menu
            .findItem(R.id.menu_overview_logout)?.run {
                title = getString(
                    R.string.menu_logout_x,
                    Prefs.getInstance(requireActivity().application).lastUsername
                )
            }

        // Global loading state from LoadingTracker; ContentLoadingProgressBar's show and hide
        // apply minimum delays, so brief loads do not flicker.
        LoadingTracker.isLoading()
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError {
                if (it)
                    requireView().findViewById<ContentLoadingProgressBar>(R.id.overview_loading_indicator).show()
                else requireView().findViewById<ContentLoadingProgressBar>(R.id.overview_loading_indicator).hide()
            }
            .addTo(disposables)

        super.setupDrawerAndToolbar(
            requireView().findViewById(R.id.overview_drawer),
            requireView().findViewById(R.id.overview_toolbar),
            null
        )
    }

    private fun setupMap() {
        // Wraps the map-ready callback in an observable, marks "overview.map" as loading until the
        // first map arrives, and forwards that map into mapSubject.
        MapObservableProvider(
            requireView().findViewById<MapView>(R.id.overview_map)
        )
            .mapReadyObservable
            .trackLoadingUntilFirst("overview.map")
            .safeSubscribe(mapSubject)

        mapSubject
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError {
                // Enabling the my-location layer without fine-location permission would throw,
                // hence the permission check.
                it.isMyLocationEnabled = isLocationPermission()
            }
            .addTo(disposables)

        // Re-applies the map type whenever either the chosen type or the map changes; the
        // assignment itself runs on the main thread because of observeOn.
        Observables
            .combineLatest(viewModel.mapType, mapSubject)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError {
                it.second.mapType = it.first
            }
            .addTo(disposables)

        // switchMap drops the bounds subscription for an older map when a new map is emitted.
        mapSubject
            .switchMap { gmap ->
                viewModel.bounds.distinctUntilChanged().map { Pair(gmap, it)}
            }
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError {
                // Fits the camera to the bounds with 40 pixels of padding on each side.
                it.first.moveCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        it.second,
                        40
                    )
                )
            }
            .addTo(disposables)

        mapSubject
            .switchMap { gmap ->
                viewModel.deviceMarkers.distinctUntilChanged().map { Pair(gmap, it) }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError {
                // Every existing marker is removed before redrawing, so the map shows exactly the
                // latest list; if the fragment has no context, it stops after this clearing step.
                deviceMarkers.entries.forEach{it.value.remove()}
                deviceMarkers.clear()

                val context = context ?: return@safeSubscribeLogError

                it.second.forEach{ device ->
                    val markerOptions = MarkerOptions()
                    markerOptions.position(LatLng(device.lat,device.lng))
                    markerOptions.title("")
                    // Centred horizontally and 65% of the way down the icon; that point of the
                    // image sits on the device position.
                    markerOptions.anchor(0.5f, 0.65f)
                    markerOptions.icon(generateIcon(device, context))
                    val addedMarker = it.first.addMarker(
                        markerOptions
                    )

                    // Kept so that marker clicks and selection highlighting can map a marker back
                    // to its device id.
                    deviceMarkers[device.id] = addedMarker
                }
            }
            .addTo(disposables)

        // The marker is looked up by value in deviceMarkers; returning true consumes the click and
        // suppresses the map's default marker behaviour, while an untracked marker returns false.
        mapSubject.subscribe{gmap ->
            gmap.setOnMarkerClickListener {
                marker ->

                val caught = deviceMarkers.filter{it.value == marker}

                if(caught.isNotEmpty()){
                    viewModel.selectDevice(caught.keys.first())
                    true
                } else false
            }
        }
            .addTo(disposables)

        mapSubject.subscribe{gmap ->
            gmap.setOnMapClickListener {
                // A tap on empty map area, not on a marker, clears the selection.
                viewModel.deselectDevice()
            }
        }
            .addTo(disposables)

        mapSubject.switchMap {
            gmap -> viewModel.mapCameraLoc.map { Pair(gmap, it) }
        }
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError {
                // Centres on the emitted position at zoom 13; with no distinctUntilChanged, every
                // emission moves the camera, even to the same spot.
                it.first.moveCamera(CameraUpdateFactory.newLatLngZoom(it.second, 13f))
            }
            .addTo(disposables)

        // Bring the selected device's marker above the others
        mapSubject.switchMap {
            // Each selection first resets every marker to zIndex 1; ids with no marker, such as -1
            // for no selection, are then filtered out, leaving all markers level.
            viewModel.selectedDevice
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { deviceMarkers.values.forEach{ it.zIndex = 1f } }
                .filter{ deviceMarkers.containsKey(it) }
                .map{ deviceMarkers[it]!! }
        }.observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError { it.zIndex = 2f }
            .addTo(disposables)
    }

    // Builds the marker: a pin tinted by status with a white circle holding the status icon, plus the device title
    private fun generateIcon(device: DeviceMarkerData, context: Context): BitmapDescriptor {
        // Status decides both the tint and the icon via the extension functions below.
        val markerColor = ResourcesCompat.getColor(resources, device.status.getStatusColorId(), null)
        val vectorDrawableId = device.status.getStatusDrawableId()

        // MULTIPLY tints the pin bitmap by the status colour when the pin is drawn with this
        // paint.
        val pinPaint = Paint().apply {
            color = markerColor
            colorFilter = PorterDuffColorFilter(markerColor, PorterDuff.Mode.MULTIPLY)
        }

        val markerPin = BitmapFactory.decodeResource(
            resources,
            R.drawable.ic_marker_pin
        )
        // A mutable ARGB_8888 copy is needed because a Canvas can only draw into a mutable bitmap.
        val markerImage = markerPin.copy(Bitmap.Config.ARGB_8888, true)

        val canvas = Canvas(markerImage)

        // Sizes scale with the pin image: for a 70 px high pin the radius is 20 and the circle
        // centre sits at about 24.8 px down, horizontally centred.
        val circleRadius = (canvas.height) / 3.5f

        val cPosY = canvas.height / 2.82f
        val cPosX = canvas.width.toFloat() / 2

        val whitePaint = Paint().apply {
            color = Color.WHITE
        }

        canvas.drawCircle(
            cPosX,
            cPosY,
            circleRadius,
            whitePaint
        )

        val vectorDrawable = VectorDrawableCompat.create(
            resources,
            vectorDrawableId,
            null
        )!!

        // The icon square is 1.5 times the radius, for example 30 px inside a 40 px circle, so it
        // fits within the white disc.
        val drawSize = (circleRadius * 1.5).toInt()
        vectorDrawable.setBounds(
                0,
                0,
                drawSize,
                drawSize
        )
        // The status icon takes the same colour as the pin.
        vectorDrawable.setTint(markerColor)
        val bitmap = vectorDrawable.toBitmap(
                drawSize,
                drawSize,
            Bitmap.Config.ARGB_8888
        )
        // Offsets by half the icon size so the icon is centred on the circle: with a 50 px wide
        // pin and a 30 px icon, the left edge is at 10 px.
        canvas.drawBitmap(
            bitmap,
            cPosX - (drawSize/2).toFloat(),
            cPosY - (drawSize/2).toFloat(),
            null
        )

        // The canvas already holds the untinted pin copy with the circle and icon over it; the
        // tinted pin is drawn last on top, so the circle and icon show only where the pin bitmap
        // is transparent.
        canvas.drawBitmap(markerPin, 0f, 0f, pinPaint)

        val currentLayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                as LayoutInflater

        // Inflated with no parent, because the view is rendered off-screen into a bitmap by
        // MapHelpers.getBitmapFromView rather than attached to the screen.
        val mapMarkerLayout = currentLayoutInflater.inflate(R.layout.marker_device, null)
        mapMarkerLayout.findViewById<TextView>(R.id.device_marker_text).text = device.title
        mapMarkerLayout.findViewById<ImageView>(R.id.device_marker_image).setImageBitmap(markerImage)

        return BitmapDescriptorFactory.fromBitmap(MapHelpers.getBitmapFromView(mapMarkerLayout))
    }

    override fun onResume() {
        // Uses requireView, unlike the other lifecycle forwards, so it throws if no view exists at
        // this point.
        requireView().findViewById<MapView>(R.id.overview_map)?.onResume()

        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        // Forwarded after super.onStart, mirroring onStop, which forwards before super.
        view?.findViewById<MapView>(R.id.overview_map)?.onStart()
    }

    override fun onPause() {
        // Paused before the fragment's own pause, the reverse of the start order.
        view?.findViewById<MapView>(R.id.overview_map)?.onPause()
        super.onPause()
    }

    override fun onStop() {
        view?.findViewById<MapView>(R.id.overview_map)?.onStop()
        super.onStop()
    }

    override fun onDestroyView() {
        // The map goes with the view, which is still here; in onDestroy it is already gone.
        view?.findViewById<MapView>(R.id.overview_map)?.onDestroy()
        super.onDestroyView()
    }

    override fun onLowMemory() {
        // Lets the MapView release its caches when the system is short of memory.
        super.onLowMemory()
        view?.findViewById<MapView>(R.id.overview_map)?.onLowMemory()
    }


}

/**
 * Null or any level not listed falls back to the empty-battery icon.
 */
fun getBatteryResource(batteryLevel: BatteryLevel?): Int {
    return when (batteryLevel) {
        BatteryLevel.EMPTY -> R.drawable.battery_empty
        BatteryLevel.LOW -> R.drawable.battery_low
        BatteryLevel.MED -> R.drawable.battery_medium
        BatteryLevel.FULL -> R.drawable.battery_full
        else -> R.drawable.battery_empty
    }
}

@ColorRes
fun DeviceStatus.getStatusColorId(): Int {
    return when (this) {
        DeviceStatus.OK -> R.color.colorGreen
        DeviceStatus.OLD -> R.color.colorOrange
        DeviceStatus.REMOVED -> R.color.colorGray
        DeviceStatus.BATTERY -> R.color.colorDeepRed
    }
}

/**
 * Must stay in step with getStatusColorId, since generateIcon uses both for the same status.
 */
fun DeviceStatus.getStatusDrawableId(): Int {
    return when (this) {
        DeviceStatus.OK -> R.drawable.marker_ok_24
        DeviceStatus.OLD -> R.drawable.marker_timer_sand_24
        DeviceStatus.REMOVED -> R.drawable.marker_removed_24
        DeviceStatus.BATTERY -> R.drawable.marker_battery_24
    }
}
