/*
 * Base form screen for alarm configuration: it inflates a shared layout and provides setup methods
 * that bind Rx streams supplied by a subclass to the form's widgets. Each setup method looks views
 * up through requireView(), so it can only be called once the view exists. onLayoutReady itself
 * configures only the toolbar. Subscriptions are added to the inherited disposables, and user
 * edits are reported back only through the onChanged callbacks, never written into the streams.
 */
package lv.caldevan.checkgps.views.alarmconfig

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import lv.caldevan.checkgps.viewmodels.SelectedTime
import lv.caldevan.checkgps.viewmodels.alarmsconfig.AlarmType
import lv.caldevan.checkgps.views.BaseFragment
import lv.caldevan.checkgps.views.R
import lv.caldevan.extensions.safeSubscribeLogError
import lv.caldevan.extensions.toVisibility

abstract class AlarmConfigFormFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_alarm_config_form, container, false)
    }

    override fun onLayoutReady() {
        setupToolbar()
    }


    private fun setupToolbar() {
        setHasOptionsMenu(true)

        // Every menu id falls to the else branch, so the listener consumes no item click.
        requireView().findViewById<Toolbar>(R.id.add_alarm_toolbar).setOnMenuItemClickListener {
            when (it.itemId) {
                else -> false
            }
        }

        val appBar = requireView().findViewById<Toolbar>(R.id.add_alarm_toolbar)
        super.setupToolbar(appBar)
    }

    /**
     * MOVEMENT and FENCE get their own titles; any other type uses the generic title.
     */
    fun setupAlarmTitle(type: AlarmType) {
        val title = requireView().findViewById<TextView>(R.id.add_alarm_type_label)
        title.text = when (type) {
                AlarmType.MOVEMENT -> getString(R.string.alarm_form_title_movement)
                AlarmType.FENCE ->    getString(R.string.alarm_form_title_fence)
                else ->               getString(R.string.alarm_form_title_other)
            }
    }
    fun setupAlarmDescription(type: AlarmType, geofenceMode: Observable<String>) {
        val description = requireView().findViewById<TextView>(R.id.add_alarm_type_description)
        // Only MOVEMENT gets a string resource; FENCE and every other type show the literal "N/A".
        description.text = when (type) {
            AlarmType.MOVEMENT -> getString(R.string.alarm_form_descr_movement)
            AlarmType.FENCE ->    "N/A"
            else ->               "N/A"
        }
    }

    fun setupTimeFrameStart(selectedStart: Observable<SelectedTime>,
                            onChanged: (SelectedTime) -> Unit) {
        val startButton = requireView().findViewById<Button>(R.id.add_alarm_timeframe_start_btn)
        setupTimeFramePickerButton(startButton, selectedStart, onChanged)
    }

    fun setupTimeFrameEnd(selectedEnd: Observable<SelectedTime>,
                          onChanged: (SelectedTime) -> Unit) {
        val endButton = requireView().findViewById<Button>(R.id.add_alarm_timeframe_end_btn)
        setupTimeFramePickerButton(endButton, selectedEnd, onChanged)
    }

    /**
     * Used by both the start and end buttons. The label follows each distinct emission of current,
     * while a click reads a single value from the same stream to seed the picker.
     */
    private fun setupTimeFramePickerButton(button: Button, current: Observable<SelectedTime>,
                                           onChanged: (SelectedTime) -> Unit) {
        current
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The label is whatever SelectedTime.toString() returns.
                button.text = it.toString()
            }
            .addTo(disposables)

        button.setOnClickListener {
            // take(1) reads one value per click, and every click adds a new disposable. If current
            // completes without emitting, singleOrError fails and the error goes to
            // safeSubscribeLogError instead of opening a picker. Example: if the first value
            // received is 7:30, the picker opens at hour 7, minute 30.
            current.take(1)
                .singleOrError()
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribeLogError { sel ->
                    val timePicker =
                        MaterialTimePicker.Builder()
                            .setTimeFormat(TimeFormat.CLOCK_24H)
                            .setHour(sel.hours)
                            .setMinute(sel.minutes)
                            .build()
                    // Only the positive button reports a value, so cancelling or dismissing leaves
                    // the selection as it was. The button text changes only after current emits
                    // the new time.
                    timePicker.addOnPositiveButtonClickListener {
                        onChanged(
                            SelectedTime(
                                timePicker.hour,
                                timePicker.minute
                            )
                        )
                    }
                    timePicker.show(parentFragmentManager, "conn_time_picker")
                }
                .addTo(disposables)
        }
    }

    /**
     * With an initial value, the listener is attached only after isChecked is set, so applying the
     * initial state does not call onChanged. With null, the listener is attached at once and the
     * switch keeps its layout default.
     */
    fun setupIsCallSwitch(initialValue: Single<Boolean>?, onChanged: (Boolean) -> Unit) {
        if (initialValue != null) {
            initialValue
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribeLogError {
                    requireView()
                        .findViewById<SwitchMaterial>(R.id.add_alarm_notif_type_switch)
                        .isChecked = it
                    requireView()
                        .findViewById<SwitchMaterial>(R.id.add_alarm_notif_type_switch)
                        .setOnCheckedChangeListener { _, change ->
                            onChanged(change)
                        }
                }
                .addTo(disposables)
        } else {
            requireView()
                .findViewById<SwitchMaterial>(R.id.add_alarm_notif_type_switch)
                .setOnCheckedChangeListener { _, change ->
                    onChanged(change)
                }
        }
    }

    fun setupNotifTypeDescription(isCall: Observable<Boolean>) {
        // distinctUntilChanged skips repeated values, so the explanation text is reassigned only
        // when the call/notification choice actually changes.
        isCall
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                requireView()
                    .findViewById<TextView>(R.id.add_alarm_notif_type_explanation)
                    .text =
                        if (it) getString(R.string.alarm_form_notif_descr_call)
                        else    getString(R.string.alarm_form_notif_descr_basic_notif)
            }
            .addTo(disposables)
    }

    fun setupExecutionIndicator(isExecuting: Observable<Boolean>) {
        // The loading indicator's visibility follows isExecuting and is updated only on distinct
        // values, on the main thread.
        isExecuting
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                requireView()
                    .findViewById<ProgressBar>(R.id.add_alarm_save_loading_indicator)
                    .visibility = it.toVisibility(withGone = true)
            }
            .addTo(disposables)
    }
}
