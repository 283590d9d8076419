/*
 * Builds the device settings screen: each setup step binds one group of views to streams of
 * DeviceConfigViewModel and sends user input back through the view model's setters. Save,
 * turn-off, the time pickers and the two switches are handled by separate listener classes that
 * receive this fragment. The view model is looked up lazily from the deviceId navigation argument,
 * so its first access must come after the fragment is attached. Values the user edits (name,
 * switches, slider positions, time frame) are read once with take(1) to seed the widgets, while
 * labels and visibility keep following their streams. Every stream subscription here is observed
 * on the main thread and kept in disposables.
 */
package lv.caldevan.checkgps.views.config

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.navigation.fragment.navArgs
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.slider.Slider
import com.google.android.material.textfield.TextInputEditText
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import lv.caldevan.checkgps.viewmodels.config.DeviceConfigViewModel
import lv.caldevan.checkgps.views.BaseFragment
import lv.caldevan.checkgps.views.R
import lv.caldevan.core.LoadingTracker
import lv.caldevan.extensions.onTextChanged
import lv.caldevan.extensions.safeSubscribeLogError
import lv.caldevan.extensions.toVisibility

/**
 * Slider stops for the connection intervals, keyed by seconds and valued by the label shown. mapOf
 * keeps insertion order, and both sliders use an entry's position as their value, so the 25
 * entries map to slider values 0 to 24. For example, position 6 is 60 * 60 = 3600 seconds, shown
 * as "1h". Inserting or reordering entries shifts which interval every slider position picks.
 */
val predifinedIntervals = mapOf(
        5 * 60        to "5min",
        10 * 60       to "10min",
        20 * 60       to "20min",
        30 * 60       to "30min",
        40 * 60       to "40min",
        50 * 60       to "50min",
        60 * 60       to "1h",
        2 * 60 * 60   to "2h",
        4 * 60 * 60   to "4h",
        6 * 60 * 60   to "6h",
        8 * 60 * 60   to "8h",
        10 * 60 * 60  to "10h",
        12 * 60 * 60  to "12h",
        14 * 60 * 60  to "14h",
        16 * 60 * 60  to "16h",
        18 * 60 * 60  to "18h",
        20 * 60 * 60  to "20h",
        22 * 60 * 60  to "22h",
        24 * 60 * 60  to "24h",
        48 * 60 * 60  to "2d",
        72 * 60 * 60  to "3d",
        96 * 60 * 60  to "4d",
        120 * 60 * 60 to "5d",
        144 * 60 * 60 to "6d",
        168 * 60 * 60 to "7d"
)

class DeviceConfigFragment : BaseFragment() {

    // navArgs builds this from the fragment's arguments bundle through
    // DeviceConfigFragmentArgs.fromBundle, which throws when deviceId is missing.
    internal val args: DeviceConfigFragmentArgs by navArgs()

    // Created on first access by DeviceConfigViewModelInitializer, which goes through
    // ViewModelProvider, so the instance belongs to this fragment's store and survives
    // configuration changes. It is internal because the turn-off confirm listener reaches it as
    // fragment.viewModel.
    internal val viewModel: DeviceConfigViewModel by lazy { DeviceConfigViewModelInitializer(this)() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_device_config, container, false)

    // Each setup step finds its views with requireView(), so this must run while the fragment's
    // view exists.
    override fun onLayoutReady() {
        setupToolbar()
        setupName()
        setupStatus()
        setupGpsOnly()
        setupConnectionInterval()
        setupConnectionTime()
        setupAccelAttributes()
        setupSave()
        setupLoadingIndicator()
        setupTurnOff()
    }

    private fun setupTurnOff() {
        // Power off button visibility
        Observable.combineLatest(
            viewModel.status,
            viewModel.isTurnOffExecuting,
            TurnOffCombiner()
        ).distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError { isVisible ->
                requireView().findViewById<Button>(R.id.config_device_turnoff).visibility =
                    isVisible.toVisibility()
            }.addTo(disposables)

        // Tapping only opens the confirmation dialog from TurnOffClickListener; the turn-off
        // starts from that dialog's confirm button.
        requireView().findViewById<Button>(R.id.config_device_turnoff).setOnClickListener(
            TurnOffClickListener(this)
        )

        // Power off progress indicator
        viewModel.isTurnOffExecuting.distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError { isExecuting ->
                requireView().findViewById<ProgressBar>(R.id.config_poweroff_loading_indicator).visibility =
                    isExecuting.toVisibility(true)
            }.addTo(disposables)

        // Power off notification
        viewModel.isAboutToPowerOff.distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError { isVisible ->
                requireView().findViewById<LinearLayout>(R.id.config_turning_off_notice).visibility =
                    isVisible.toVisibility(true)
            }.addTo(disposables)

        // Cancelling a pending power-off goes straight to the view model, with no confirmation.
        requireView().findViewById<Button>(R.id.config_cancel_power_off_btn).setOnClickListener {
            viewModel.cancelTurnOff()
        }

        viewModel.isCancelTurnOffExecuting.distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError { isExecuting ->
                requireView().findViewById<ProgressBar>(R.id.config_cancel_poweroff_loading_indicator).visibility =
                    isExecuting.toVisibility(true)
                // The cancel button and its spinner take opposite values of the same flag, so one
                // replaces the other while the cancel request runs.
                requireView().findViewById<Button>(R.id.config_cancel_power_off_btn).visibility =
                    (!isExecuting).toVisibility()
            }.addTo(disposables)
    }

    private fun setupSave() {
        requireView().findViewById<ExtendedFloatingActionButton>(R.id.config_save_fab)
            .setOnClickListener(SaveClickListener(this))

        // The save button is hidden for as long as a save runs and shown again afterwards, so no
        // second save can be started from it meanwhile.
        viewModel.isSaveExecuting.distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError { isSaving ->
                if (isSaving) {
                    requireView().findViewById<ExtendedFloatingActionButton>(R.id.config_save_fab)
                        .hide()
                } else {
                    requireView().findViewById<ExtendedFloatingActionButton>(R.id.config_save_fab)
                        .show()
                }
            }.addTo(disposables)

    }

    private fun setupName() {
        // Only the first name is written into the field, and the text listener below reports edits
        // from then on. If nameInput completes without a value, singleOrError fails with
        // NoSuchElementException and the field stays empty.
        viewModel.nameInput.take(1).singleOrError()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError {
                requireView().findViewById<TextInputEditText>(R.id.config_name_input).setText(it)
            }.addTo(disposables)

        // Every edit is sent to the view model as it happens, with no debounce.
        requireView().findViewById<TextInputEditText>(R.id.config_name_input).onTextChanged {
            viewModel.setName(it)
        }
    }

    private fun setupStatus() {
        // A true status shows the on icon and text, and false shows the off ones. The zeros leave
        // the other three drawable slots empty.
        viewModel.status.distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError { status ->
                requireView().findViewById<TextView>(R.id.config_device_status)
                    .setCompoundDrawablesWithIntrinsicBounds(
                        if (status) R.drawable.ic_button_status_on_16 else R.drawable.ic_button_status_off_16,
                        0,
                        0,
                        0
                    )
                requireView().findViewById<TextView>(R.id.config_device_status).text =
                    if (status) getString(R.string.config_statu_on)
                    else getString(R.string.config_statu_off)
            }.addTo(disposables)

        // The pending-changes notice depends on both the waiting flag and the device status, as
        // decided by StatusCombiner.
        Observable.combineLatest(
            viewModel.isWaitingUpdate,
            viewModel.status,
            StatusCombiner()
        ).distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError { isVisible ->
                requireView().findViewById<TextView>(R.id.config_changes_pending).visibility =
                    isVisible.toVisibility(true)
            }.addTo(disposables)
    }

    private fun setupGpsOnly() {
        // Seeds the switch once from the stored value; GpsOnlySwitchHandler is given the view model
        // so user changes flow back after the first value.
        viewModel.isGpsOnly.take(1).singleOrError()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError(GpsOnlySwitchHandler(this))
            .addTo(disposables)

        // The GPS-only row follows the device status.
        viewModel.status.distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError { isOn ->
                requireView().findViewById<LinearLayout>(R.id.config_only_gps_container).visibility =
                    isOn.toVisibility(true)
            }.addTo(disposables)


        // Each info icon on this screen opens showInfo with its own explanation string.
        requireView().findViewById<ImageView>(R.id.config_info_icon_only_gps)
            .setOnClickListener {
                showInfo(getString(R.string.config_info_only_gps))
            }
    }

    private fun setupConnectionInterval() {
        // ConnectionIntervalLabelFormatter decides the text shown on the slider's label while it
        // is dragged.
        requireView().findViewById<Slider>(R.id.config_gps_conn_interval_slider)
            .setLabelFormatter(ConnectionIntervalLabelFormatter)

        viewModel.selectedConnInterval.distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError {
                // An interval missing from the table falls back to whole minutes by integer
                // division. For example, 900 gives "15min" and 90 gives "1min".
                val label = predifinedIntervals.getOrElse(it) { "${it / 60}min" }
                requireView().findViewById<TextView>(R.id.config_conn_period_val).text = label
            }.addTo(disposables)

        // Moves the slider once to the stored interval's position; for example, 7200 is at index
        // 7. An interval outside the table makes indexOf return -1, which takeIf turns into null.
        // The slider then goes to 0, the 5min stop, while the label above still shows the fallback
        // text.
        viewModel.selectedConnInterval.take(1).singleOrError()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError { interval ->
                predifinedIntervals.keys.indexOf(interval).takeIf { it > -1 }.also {
                    requireView().findViewById<Slider>(R.id.config_gps_conn_interval_slider).value =
                        it?.toFloat() ?: 0f
                }
            }.addTo(disposables)

        // The fromUser check skips the value set programmatically above, so seeding does not write
        // the interval back. The float position is truncated to an index into the table's keys, so
        // the slider's range must stay within 0..24.
        requireView().findViewById<Slider>(R.id.config_gps_conn_interval_slider).addOnChangeListener { _, value, fromUser ->
            if (fromUser) {
                val interval = predifinedIntervals.keys.toList()[value.toInt()]
                viewModel.setConnectionInterval(interval)
            }
        }

        // The connection interval row also follows the device status.
        viewModel.status.distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError { isOn ->
                requireView().findViewById<LinearLayout>(R.id.config_conn_interval_container).visibility =
                    isOn.toVisibility(true)
            }.addTo(disposables)

        requireView().findViewById<ImageView>(R.id.config_info_icon_gps_conn_period)
            .setOnClickListener {
                showInfo(getString(R.string.config_info_sleep_time))
            }
    }

    private fun setupConnectionTime() {
        // The connection-time row is shown only for intervals for which ConnectionTimeFilter
        // returns true.
        viewModel.selectedConnInterval.distinctUntilChanged()
            .map(ConnectionTimeFilter)
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError {
                requireView().findViewById<LinearLayout>(R.id.config_connection_time_container).visibility =
                    it.toVisibility(true)
            }.addTo(disposables)

        // The button shows the selected connection time's toString() as its text.
        viewModel.selectedConnectionTime.distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError {
                requireView().findViewById<Button>(R.id.config_gps_conn_time_btn).text =
                    it.toString()
            }.addTo(disposables)

        // The time itself is picked through ConnectionTimeClickListener, which receives this
        // fragment.
        requireView().findViewById<Button>(R.id.config_gps_conn_time_btn)
            .setOnClickListener(ConnectionTimeClickListener(this))

        requireView().findViewById<ImageView>(R.id.config_info_icon_connection_time)
            .setOnClickListener {
                showInfo(getString(R.string.config_info_connection_time))
            }
    }

    private fun setupAccelAttributes() {
        // The movement switch row follows the device status.
        viewModel.status.distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError { isOn ->
                requireView().findViewById<LinearLayout>(R.id.config_movement_switch_container).visibility =
                    isOn.toVisibility(true)
            }.addTo(disposables)

        // The accel switch is seeded once, in the same way as the GPS-only switch.
        viewModel.isAccelInterval.take(1).singleOrError()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError(AccelFreqSwitchHandler(this))
            .addTo(disposables)


        // AccelAndCombiner's single result drives the period label, the accel slider and the
        // time-frame group together.
        Observable.combineLatest(
            viewModel.isAccelInterval,
            viewModel.status,
            AccelAndCombiner()
        ).distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError { isVisible ->
                requireView().findViewById<LinearLayout>(R.id.config_accel_conn_period_label).visibility =
                    isVisible.toVisibility(true)

                requireView().findViewById<Slider>(R.id.config_accel_conn_interval_slider).visibility =
                    isVisible.toVisibility(true)
                requireView().findViewById<MaterialButtonToggleGroup>(R.id.config_accel_timeframe).visibility =
                    isVisible.toVisibility(true)
            }.addTo(disposables)

        requireView().findViewById<Slider>(R.id.config_accel_conn_interval_slider)
            .setLabelFormatter(AccelIntervalLabelFormatter)

        viewModel.selectedAccelConnInterval.distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError {
                // Uses the same table lookup and whole-minute fallback as the main interval label.
                val label = predifinedIntervals.getOrElse(it) { "${it / 60}min" }
                requireView().findViewById<TextView>(R.id.config_accel_conn_period_val).text = label
            }.addTo(disposables)

        // Seeds the accel slider once by table position. An unknown interval puts it at 0, as with
        // the main slider.
        viewModel.selectedAccelConnInterval.take(1).singleOrError()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError { interval ->
                predifinedIntervals.keys.indexOf(interval).takeIf { it > -1 }.also {
                    requireView().findViewById<Slider>(R.id.config_accel_conn_interval_slider).value =
                        it?.toFloat() ?: 0f
                }
            }.addTo(disposables)

        // As with the main slider, only user drags are sent, and the position indexes the table's
        // keys.
        requireView().findViewById<Slider>(R.id.config_accel_conn_interval_slider).addOnChangeListener { _, value, fromUser ->
            if (fromUser) {
                val interval = predifinedIntervals.keys.toList()[value.toInt()]
                viewModel.setAccelConnectionInterval(interval)
            }
        }

        // Checks either the whole-day or the specific-time button once, from the stored flag.
        viewModel.isAccelAroundTheClock.take(1).singleOrError()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError { wholeDay ->
                if (wholeDay) {
                    requireView().findViewById<MaterialButtonToggleGroup>(R.id.config_accel_timeframe)
                        .check(R.id.config_accel_whole_day)
                } else {
                    requireView().findViewById<MaterialButtonToggleGroup>(R.id.config_accel_timeframe)
                        .check(R.id.config_accel_specific_time)
                }
            }.addTo(disposables)

        requireView().findViewById<MaterialButtonToggleGroup>(R.id.config_accel_timeframe)
            .addOnButtonCheckedListener { _, checkedId, isChecked ->
                if (isChecked) {
                    viewModel.setAccelAroundTheClock(checkedId == R.id.config_accel_whole_day)
                }
            }

        // The start and end time buttons appear only when AccelIntervalCombiner allows
        // it from the accel flag, the whole-day choice and the status.
        Observable.combineLatest(
            viewModel.isAccelInterval,
            viewModel.isAccelAroundTheClock,
            viewModel.status,
            AccelIntervalCombiner()
        ).distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError { isVisible ->
                requireView().findViewById<LinearLayout>(R.id.config_accel_time_buttons_container).visibility =
                    isVisible.toVisibility(true)
            }.addTo(disposables)


        // The start and end buttons show their selected times' toString() as text.
        viewModel.selectedAccelStartTime.distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError {
                requireView().findViewById<Button>(R.id.config_accel_start_time_btn).text =
                    it.toString()
            }.addTo(disposables)

        viewModel.selectedAccelEndTime.distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError {
                requireView().findViewById<Button>(R.id.config_accel_end_time_btn).text =
                    it.toString()
            }.addTo(disposables)

        // Picking the start and end times is handled by separate listeners, each given this
        // fragment.
        requireView().findViewById<Button>(R.id.config_accel_start_time_btn)
            .setOnClickListener(AccelStartClickListener(this))

        requireView().findViewById<Button>(R.id.config_accel_end_time_btn)
            .setOnClickListener(AccelEndClickListener(this))

        requireView().findViewById<ImageView>(R.id.config_info_icon_more_freq_on_movement)
            .setOnClickListener {
                showInfo(getString(R.string.config_info_accel))
            }
    }

    private fun setupToolbar() {
        // setHasOptionsMenu lets the fragment take part in the toolbar's options menu;
        // BaseFragment.setupToolbar wires up the toolbar itself.
        setHasOptionsMenu(true)
        super.setupToolbar(requireView().findViewById(R.id.config_toolbar))
    }

    private fun setupLoadingIndicator() {
        // LoadingTracker is a shared tracker, not tied to this view model.
        // ContentLoadingProgressBar applies its own show delay and minimum display time, so very
        // short loads may not show the bar at all.
        LoadingTracker.isLoading().distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError { isLoading ->
                if (isLoading) {
                    requireView().findViewById<ContentLoadingProgressBar>(R.id.config_loading_indicator)
                        .show()
                } else {
                    requireView().findViewById<ContentLoadingProgressBar>(R.id.config_loading_indicator)
                        .hide()
                }
            }.addTo(disposables)

        // A second indicator follows only the save flag.
        viewModel.isSaveExecuting.distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError {
                requireView().findViewById<ProgressBar>(R.id.config_loading_indicator2)
                    .visibility = it.toVisibility(false)
            }.addTo(disposables)
    }

    private fun showInfo(content: String) {
        // The dialog has only a message and no buttons.
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(content)
            .create().show()
    }
}
