/*
 * Shows an editing screen for one device's name and saves it through BasicDeviceConfigViewModel,
 * which is built from the navigated deviceId. onLayoutReady wires the toolbar, name field, save
 * button and loading indicators. Each Rx subscription is observed on the main thread and added to
 * disposables. The name field is filled once from the view model, and every edit is pushed back
 * through setName. isSaveExecuting blocks repeat saves and drives the save button's visibility and
 * a small progress bar.
 */
package lv.caldevan.checkgps.views.config

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.textfield.TextInputEditText

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

import lv.caldevan.checkgps.viewmodels.config.BasicDeviceConfigViewModel
import lv.caldevan.checkgps.views.BaseFragment
import lv.caldevan.checkgps.views.R
import lv.caldevan.core.LoadingTracker
import lv.caldevan.extensions.AndroidBaseViewModelFactory
import lv.caldevan.extensions.getPromisedValue
import lv.caldevan.extensions.onTextChanged
import lv.caldevan.extensions.safeSubscribeLogError
import lv.caldevan.extensions.toVisibility
import lv.caldevan.usermessaging.UserMessaging

class BasicDeviceConfigFragment : BaseFragment() {

    private val args: BasicDeviceConfigFragmentArgs by navArgs()
    /**
     * Built on first access; the factory passes the application and args.deviceId, so the
     * navigation arguments must be readable by then.
     */
    private val viewModel: BasicDeviceConfigViewModel by lazy {
        ViewModelProvider(
            this,
            AndroidBaseViewModelFactory({
                BasicDeviceConfigViewModel(requireActivity().application, args.deviceId)
            }, requireActivity().application)
        ).get(BasicDeviceConfigViewModel::class.java)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_basic_device_config, container, false)
    }

    override fun onLayoutReady() {
        setupToolbar()
        setupName()
        setupSave()
        setupLoadingIndicator()
    }

    private fun setupSave() {
        requireView().findViewById<ExtendedFloatingActionButton>(R.id.config_save_fab).setOnClickListener {
            // A click while a save is still running is ignored, so a double tap never starts a
            // second save. getPromisedValue throws if isSaveExecuting has no current value.
            if (!viewModel.isSaveExecuting.getPromisedValue()) {
                // On success a message is shown and the screen closes by popping the back stack;
                // on failure only an error message is shown and the screen stays open for another
                // try.
                val saveCompletable = viewModel.save()
                    .observeOn(AndroidSchedulers.mainThread())

                //Alerts
                saveCompletable.subscribeBy(onError = { UserMessaging.sendError(R.string.config_error_save) },
                    onComplete = {
                        UserMessaging.sendMessage(R.string.config_save_success)
                        findNavController().popBackStack()
                    }).addTo(disposables)
            }

        }
        // distinctUntilChanged drops repeated equal states, so the FAB is hidden once when a save
        // starts and shown again once it ends.
        viewModel.isSaveExecuting
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError {
                if (it) {
                    requireView().findViewById<ExtendedFloatingActionButton>(R.id.config_save_fab).hide()
                } else {
                    requireView().findViewById<ExtendedFloatingActionButton>(R.id.config_save_fab).show()
                }
            }.addTo(disposables)

    }

    private fun setupName() {

        // take(1) with singleOrError fills the field only with the first emitted name, so later
        // emissions never overwrite what the user is typing. An empty stream ends in an error that
        // is only logged.
        viewModel.nameInput
            .take(1)
            .singleOrError()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError { name ->
                requireView().findViewById<TextInputEditText>(R.id.config_name_input).setText(name)
            }
            .addTo(disposables)


        // Every text change is forwarded, including the one caused by the setText prefill above.
        requireView().findViewById<TextInputEditText>(R.id.config_name_input).onTextChanged { viewModel.setName(it) }
    }

    private fun setupToolbar() {
        // The options menu is enabled before the toolbar is handed to the base class setup.
        setHasOptionsMenu(true)
        val toolbar: Toolbar = requireView().findViewById(R.id.config_toolbar)
        super.setupToolbar(toolbar)
    }

    /**
     * Two indicators are used: the content progress bar follows the global LoadingTracker, while
     * config_loading_indicator2 follows only this screen's save state.
     */
    private fun setupLoadingIndicator() {
        //Add loading indication listener
        LoadingTracker.isLoading()
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribeLogError {
                    if (it) {
                        requireView().findViewById<ContentLoadingProgressBar>(R.id.config_loading_indicator).show()
                    } else {
                        requireView().findViewById<ContentLoadingProgressBar>(R.id.config_loading_indicator).hide()
                    }
                }
                .addTo(disposables)

        //Add loading indication for a button
        viewModel.isSaveExecuting
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribeLogError {
                    // This is driven by the same isSaveExecuting stream as the FAB in setupSave,
                    // so the two switch at the same moments.
                    requireView().findViewById<ProgressBar>(R.id.config_loading_indicator2)
                            .visibility = it.toVisibility(false)
                }.addTo(disposables)
    }
}
