/*
 * Lets the user edit or delete an existing alarm configuration, using an EditAlarmViewModel built
 * from the navigation arguments. Once the inherited form layout is ready, each form section is
 * bound to the view model's subjects, which feed the widgets and receive the user's edits through
 * onNext. Save and delete run view model operations, go back to the previous screen on completion
 * and show an error message on failure. While the view model reports that it is executing, the
 * save button is hidden and the delete button's visibility follows the same flag. Every
 * subscription is added to the inherited disposables container.
 */
package lv.caldevan.checkgps.views.alarmconfig

import android.widget.Button
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import lv.caldevan.checkgps.views.R
import lv.caldevan.checkgps.viewmodels.alarmsconfig.EditAlarmViewModel
import lv.caldevan.checkgps.viewmodels.alarmsconfig.deserializeAlarmType
import lv.caldevan.extensions.AndroidBaseViewModelFactory
import lv.caldevan.extensions.toVisibility
import lv.caldevan.usermessaging.UserMessaging

class EditAlarmConfigFragment : AlarmConfigFormFragment() {

    private val args: EditAlarmConfigFragmentArgs by navArgs()
    /**
     * Lazy, so the type is deserialized only on first use, once the arguments can be read.
     */
    private val alarmType by lazy { args.type.deserializeAlarmType() }
    
    /**
     * ViewModelProvider keeps one instance per fragment scope, so the factory lambda runs only
     * when no EditAlarmViewModel exists yet, and a recreated fragment reuses the existing one with
     * its state.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, AndroidBaseViewModelFactory({
            EditAlarmViewModel(requireActivity().application, alarmType, args.alarmId, args.regNo)
        }, requireActivity().application)).get(EditAlarmViewModel::class.java)
    }

    override fun onLayoutReady() {
        super.onLayoutReady()

        setupAlarmTitle(alarmType)
        setupAlarmDescription(alarmType, viewModel.selectedFenceMode)
        setupTimeFrameStart(viewModel.selectedTimeStart) { viewModel.selectedTimeStart.onNext(it) }
        setupTimeFrameEnd(viewModel.selectedTimeEnd) { viewModel.selectedTimeEnd.onNext(it) }
        // Only the first isCall value is passed as the switch's initial state, and the Single
        // errors if isCall completes without emitting.
        setupIsCallSwitch(viewModel.isCall.take(1).singleOrError()) { viewModel.isCall.onNext(it) }
        // Gets the whole stream, so the description follows every toggle, unlike the switch above.
        setupNotifTypeDescription(viewModel.isCall)
        setupExecutionIndicator(viewModel.isExecuting)

        setupSave()
        setupDelete()
    }

    private fun setupSave() {
        // distinctUntilChanged skips repeated equal flags, and observeOn moves the work to the
        // main thread because views may only be touched there.
        viewModel.isExecuting
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if(it) {
                    // view!! throws if an emission arrives after the fragment's view is gone.
                    view!!.findViewById<ExtendedFloatingActionButton>(R.id.add_alarm_save_fab).hide()
                } else {
                    view!!.findViewById<ExtendedFloatingActionButton>(R.id.add_alarm_save_fab).show()
                }
            }
            .addTo(disposables)

        view!!.findViewById<ExtendedFloatingActionButton>(R.id.add_alarm_save_fab).apply {
            setOnClickListener {
                // Each click starts a new save; an error keeps the user on the form.
                viewModel.save()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = {
                            UserMessaging.sendError(getString(R.string.edit_alarm_error_save))
                        },
                        onComplete = { findNavController().popBackStack() }
                    )
                    .addTo(disposables)
            }
        }
    }

    private fun setupDelete() {
        viewModel.isExecuting
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe{
                // The flag is negated first, so executing = true calls toVisibility(true) on
                // false.
                view!!.findViewById<Button>(R.id.alarm_form_delete_btn).visibility = (!it).toVisibility(true)
            }
            .addTo(disposables)

        view!!.findViewById<Button>(R.id.alarm_form_delete_btn)
            .setOnClickListener {
                // Deletion runs only from the positive button; cancel just dismisses the dialog.
                MaterialAlertDialogBuilder(requireContext())
                    .setTitle(resources.getString(R.string.alarm_delete_confirm_title))
                    .setMessage(resources.getString(R.string.alarm_delete_confirm_desc))
                    .setNeutralButton(resources.getString(R.string.common_cancel)) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .setPositiveButton(resources.getString(R.string.common_delete)) { dialog, _ ->
                        dialog.dismiss()
                        // Follows the same completion and error pattern as save.
                        viewModel.delete()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeBy(
                                onError = {
                                    UserMessaging.sendError(getString(R.string.edit_alarm_error_delete))
                                },
                                onComplete = { findNavController().popBackStack() }
                            )
                            .addTo(disposables)
                    }
                    .show()
            }
    }
}
