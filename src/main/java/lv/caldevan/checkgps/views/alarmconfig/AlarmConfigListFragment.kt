/*
 * Shows the alarm configurations for the `regNo` navigation argument. It reports loading,
 * empty-list and create-in-progress states and lets the user edit an existing movement alarm or
 * add a new one. After the layout is ready, each setup step subscribes to an Rx stream from the
 * shared view model and switches to the main thread before touching views. Every subscription is
 * added to `disposables`. Each step looks its views up through `requireView`, so the setups rely
 * on the view existing when `onLayoutReady` runs.
 */
package lv.caldevan.checkgps.views.alarmconfig

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.widget.ContentLoadingProgressBar
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.ViewModelProvider

import com.nambimobile.widgets.efab.ExpandableFab
import com.nambimobile.widgets.efab.FabOption

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo

import lv.caldevan.checkgps.viewmodels.alarmsconfig.AlarmType
import lv.caldevan.checkgps.viewmodels.alarmsconfig.AlarmsListViewModel
import lv.caldevan.checkgps.viewmodels.alarmsconfig.serialized
import lv.caldevan.checkgps.views.BaseFragment
import lv.caldevan.checkgps.views.R
import lv.caldevan.core.LoadingTracker
import lv.caldevan.extensions.AndroidBaseViewModelFactory
import lv.caldevan.extensions.safeSubscribeLogError
import lv.caldevan.extensions.toVisibility
import lv.caldevan.usermessaging.UserMessaging

class AlarmConfigListFragment : BaseFragment() {

    private val args: AlarmConfigListFragmentArgs by navArgs()

    /**
     * Built lazily so that `args` and the activity are read only on first use. `ViewModelProvider`
     * hands back an instance already stored for this fragment, so the factory, and with it the
     * `regNo` it captures, only takes effect when no instance exists yet.
     */
    private val viewModel: AlarmsListViewModel by lazy {
        ViewModelProvider(
            this,
            AndroidBaseViewModelFactory({
                AlarmsListViewModel(application = requireActivity().application, regNo = args.regNo)
            }, requireActivity().application)
        ).get(AlarmsListViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_alarms_config, container, false)
    }

    override fun onLayoutReady() {
        setupToolbar()
        setupList()
        setupNoDataIndicator()
        setupFab()
    }

    private fun setupToolbar() {
        setHasOptionsMenu(true)
        requireView().findViewById<Toolbar>(R.id.alarms_config_toolbar)
            .setOnMenuItemClickListener {
                // The click counts as handled only for the refresh item, which returns true. Every
                // other menu item returns false and is left to other handlers.
                var result = false

                // Handle item selection
                if (it.itemId == R.id.menu_alarms_refresh) {
                    viewModel.refresh()
                    result = true
                }

                result
            }

        // The progress bar follows the shared loading flag stored under the
        // "alarmsConfig.reloadAll" key. `distinctUntilChanged` lets through only real changes, so
        // repeated true values do not reset the visibility.
        LoadingTracker.getLoading("alarmsConfig.reloadAll")
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError { isLoading ->
                requireView().findViewById<ContentLoadingProgressBar>(R.id.alarms_config_loading_indicator).visibility =
                    isLoading.toVisibility(withGone = false)
            }
            .addTo(disposables)

        super.setupToolbar(toolbar = requireView().findViewById(R.id.alarms_config_toolbar))
    }

    private fun setupList() {
        // Only movement alarms can be opened. Their id, `regNo` and serialized type go to the edit
        // destination, and any other type produces an error message instead.
        val adapter = AlarmConfigsListAdapter {
            if (it.type == AlarmType.MOVEMENT) {
                findNavController().navigate(
                    AlarmConfigListFragmentDirections.actionEditAlarm(
                        it.id, args.regNo, it.type.serialized()
                    )
                )
            } else {
                UserMessaging.sendError(getString(R.string.alarms_config_error_type_not_supported))
            }
        }
        // Each distinct list replaces the adapter contents on the main thread.
        viewModel.listItems
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError { items ->
                adapter.update(items)
            }
            .addTo(disposables)

        requireView().findViewById<RecyclerView>(R.id.alarms_config_list).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.alarms_config_list)
            .addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
    }

    private fun setupNoDataIndicator() {
        // Only changes in emptiness get through. For example, a list going from 3 items to 2 maps
        // to false both times, so the second emission is dropped and the "no alarms" text is not
        // touched.
        viewModel.listItems
            .map { it.isEmpty() }
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { it ->
                requireView().findViewById<TextView>(R.id.alarms_config_no_alarms).visibility =
                    it.toVisibility(withGone = false)
            }
            .addTo(disposables)
    }

    private fun setupFab() {
        viewModel.isPreparingForCreate
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The expandable button stays hidden while the view model is preparing a creation
                // and reappears once `isPreparingForCreate` turns false.
                if (it) requireView().findViewById<ExpandableFab>(R.id.alarm_config_exp_fab).hide()
                else requireView().findViewById<ExpandableFab>(R.id.alarm_config_exp_fab).show()
            }
            .addTo(disposables)

        requireView().findViewById<FabOption>(R.id.alarms_config_fab_opt_movement)
            .setOnClickListener {
                // Each click starts a new subscription, which is added to `disposables`. A false
                // result is reported to the user as another movement alarm already existing. A
                // true result opens the add destination, which gets no alarm id, only `regNo` and
                // the movement type.
                viewModel.prepareForMovementAlarmCreation()
                    .observeOn(AndroidSchedulers.mainThread()).subscribe { canCreate ->
                        if (canCreate) {
                            findNavController().navigate(
                                AlarmConfigListFragmentDirections.actionAddAlarm(
                                    regNo = args.regNo,
                                    type = AlarmType.MOVEMENT.serialized()
                                )
                            )
                        } else {
                            UserMessaging.sendError(getString(R.string.alarms_config_another_movement_alarm_exists))
                        }
                    }.addTo(disposables)
            }
    }
}
