/*
 * Fills the alarm form to create a new alarm. Navigation arguments supply a serialized alarm type
 * and regNo, which go into an AddAlarmViewModel. Once the inherited layout is ready, each form
 * control shows a view model stream and pushes user edits back with onNext. Saving calls create,
 * pops back on completion and shows an error message on failure. The delete button is hidden.
 */
package lv.caldevan.checkgps.views.alarmconfig

import android.view.View
import android.widget.Button
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import lv.caldevan.checkgps.views.R
import lv.caldevan.checkgps.viewmodels.alarmsconfig.AddAlarmViewModel
import lv.caldevan.checkgps.viewmodels.alarmsconfig.AlarmType
import lv.caldevan.checkgps.viewmodels.alarmsconfig.deserializeAlarmType
import lv.caldevan.extensions.AndroidBaseViewModelFactory
import lv.caldevan.usermessaging.UserMessaging

class AddAlarmConfigFragment : AlarmConfigFormFragment() {

    internal val args: AddAlarmConfigFragmentArgs by navArgs()
    /**
     * Deserialized on first use, which happens in onLayoutReady and in the view model factory.
     */
    internal val alarmType by lazy { args.type.deserializeAlarmType() }

    /**
     * ViewModelProvider keeps the model scoped to this fragment, so the factory lambda runs only
     * when no AddAlarmViewModel is stored yet, and later type or regNo values are ignored.
     */
    internal val viewModel by lazy {
        ViewModelProvider(
            this,
            AndroidBaseViewModelFactory(
                {
                    AddAlarmViewModel(
                        requireActivity().application,
                        alarmType,
                        args.regNo
                    )
                },
                requireActivity().application
            )
        )[AddAlarmViewModel::class.java]
    }

    override fun onLayoutReady() {
        super.onLayoutReady()

        setupAlarmTitle(alarmType)

        setupAlarmDescription(alarmType, viewModel.selectedFenceMode)

        // The view model's subject both feeds the displayed start time and receives each picked
        // value.
        setupTimeFrameStart(viewModel.selectedTimeStart) {
            viewModel.selectedTimeStart.onNext(it)
        }
        setupTimeFrameEnd(viewModel.selectedTimeEnd) {
            viewModel.selectedTimeEnd.onNext(it)
        }
        // No initial value is passed; each toggle goes into isCall, which the notification-type
        // description below observes.
        setupIsCallSwitch(null) {
            viewModel.isCall.onNext(it)
        }

        setupNotifTypeDescription(viewModel.isCall)

        setupExecutionIndicator(viewModel.isExecuting)

        setupSave()

        hideDelete()
    }

    private fun setupSave() {
        // distinctUntilChanged acts only on real changes; hiding the save button while executing
        // keeps it from being tapped during a create.
        viewModel.isExecuting
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { isExecuting ->
                if (isExecuting)
                    requireView().findViewById<ExtendedFloatingActionButton>(R.id.add_alarm_save_fab)
                        .hide()
                else requireView().findViewById<ExtendedFloatingActionButton>(R.id.add_alarm_save_fab)
                    .show()
            }
            .addTo(disposables)

        requireView().findViewById<ExtendedFloatingActionButton>(R.id.add_alarm_save_fab)
            .setOnClickListener {
                // Each tap starts a fresh create call, kept in disposables with the other
                // subscriptions; success leaves the form, failure keeps the user on it with an
                // error message.
                viewModel.create()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = {
                            UserMessaging.sendError(
                                getString(R.string.add_alarm_error_save)
                            )
                        },
                        onComplete = {
                            findNavController().popBackStack()
                        }
                    ).addTo(disposables)
            }
    }

    private fun hideDelete(){
        // GONE also removes the button's space from the layout.
        requireView().findViewById<Button>(R.id.alarm_form_delete_btn)
            .visibility = View.GONE
    }
}
