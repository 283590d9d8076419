/*
 * Shows the alerts recorded within a chosen date period, with subclasses supplying the period
 * picker and the view model. onViewCreated sets up the toolbar, the period label, the list, the
 * empty-state label and the progress bar. Each of these subscribes to the view model's Rx streams
 * on the main thread and adds its subscription to one shared CompositeDisposable. Picking a new
 * period goes back to the view model through selectPeriod, and the view model's streams then
 * update the views. When the fragment arguments carry both a message and a type, a detail dialog
 * for that alert opens as soon as the view is built.
 */
package lv.caldevan.alerts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.jay.widget.StickyHeadersLinearLayoutManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo

import java.math.BigInteger

import lv.caldevan.core.pickers.OnSelectedListener
import lv.caldevan.core.pickers.PeriodPickerDialogFragment
import lv.caldevan.extensions.safeSubscribeLogError
import lv.caldevan.extensions.toVisibility

import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

abstract class PastAlertsFragment : Fragment() {

    abstract val picker: PeriodPickerDialogFragment
    private val PICKER_TAG = "period_picker_dialog"
    /**
     * Holds every view subscription; it is cleared when the view is destroyed and disposed when
     * the fragment is destroyed.
     */
    protected val disposables = CompositeDisposable()
    abstract fun loadViewModel(): PastAlertsViewModel
    /**
     * loadViewModel runs once, on first access, which happens in setupPeriod during onViewCreated;
     * later reads reuse that instance.
     */
    val viewModel by lazy { loadViewModel() }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Without this call the fragment would not receive onOptionsItemSelected for the toolbar's
        // up button.
        setHasOptionsMenu(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow enabled in setupToolbar arrives as android.R.id.home and is handled
            // like a Back press.
            android.R.id.home -> {
                activity?.onBackPressed()

                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_past_alerts_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupToolbar()
        setupPeriod()
        setupList()
        setupNoDataIndicator()
        setupLoadingIndicator()
        // The dialog opens only when both ARG_MESSAGE and ARG_TYPE are present; id and
        // registration number may be absent. A present id that is not a decimal integer makes the
        // BigInteger constructor throw NumberFormatException.
        arguments?.let { bundle ->
            bundle.getString(ARG_MESSAGE)?.let { message ->
                bundle.getString(ARG_TYPE)?.let { type ->
                    val id = bundle.getString(ARG_ID)?.let { BigInteger(it) }
                    val regNo = bundle.getString(ARG_REG_NO)

                    val alert = Alert(id, null, regNo, type, message)

                    showDetailsDialog(alert)
                }
            }
        }
        super.onViewCreated(view, savedInstanceState)
    }

    private fun setupToolbar() {
        (activity as AppCompatActivity).apply {
            // The cast requires the host activity to be an AppCompatActivity, otherwise it throws
            // ClassCastException.
            setSupportActionBar(requireView().findViewById<Toolbar>(R.id.past_alerts_toolbar))
            supportActionBar?.setHomeButtonEnabled(true)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun setupPeriod() {
        val formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy")

        // distinctUntilChanged skips re-emissions of an equal period, so the label text is only
        // rewritten on a real change.
        viewModel.selectedPeriod
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError {
                requireView().findViewById<TextView>(R.id.past_alerts_current_period)
                    .text = "${formatter.format(it.start)} - ${formatter.format(it.end)}"
            }
            .addTo(disposables)

        requireView().findViewById<TextView>(R.id.past_alerts_current_period).setOnClickListener { _ ->
            // The picker is obtained once and configured before being shown
            val periodPicker = picker

            // The listener is set on every click, so the picker always reports back to this
            // fragment's view model.
            periodPicker.onSelectedListener = (object : OnSelectedListener {
                override fun onSelected(start: LocalDate, end: LocalDate) {
                    viewModel.selectPeriod(PeriodSelection(start, end))
                }
            })

            // The picker opens on the current period; the !! means a period must already be set
            // before the label is tapped, or this throws.
            val range = viewModel.selectedPeriod.value!!
            periodPicker.setStart(range.start)
            periodPicker.setEnd(range.end)

            // PICKER_TAG names the dialog in the activity's fragment manager.
            periodPicker.show(requireActivity().supportFragmentManager, PICKER_TAG)
        }
    }

    fun showDetailsDialog(item: Alert) {
        val detailView = layoutInflater.inflate(R.layout.dialog_detail, null)

        val formatter = DateTimeFormatter.ofPattern("HH:mm:ss dd.MM.yyyy")

        detailView.findViewById<TextView>(R.id.past_alert_detail_time).text =
            item.time?.let {
                formatter.format(it)
            }

        detailView.findViewById<TextView>(R.id.past_alert_detail_description).text =
            item.getDescription(
                requireContext()
            )

        val dialogBuilder = AlertDialog.Builder(requireContext())

        dialogBuilder
            .setTitle(
                item.car ?: getString(R.string.past_alerts_dialog_title_no_car)
            )
            .setView(detailView)
            .setNeutralButton(getString(R.string.past_alerts_dialog_close)) { dialog, _ ->
                dialog.dismiss()
            }
            .create()
            .show()
    }

    private fun setupList() {
        val adapter = PastAlertsListAdapter { showDetailsDialog(it) }

        // Each new alert list goes to the adapter; equal consecutive lists are skipped by
        // distinctUntilChanged.
        viewModel.alertsData
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError { adapter.update(it) }
            .addTo(disposables)

        requireView().findViewById<RecyclerView>(R.id.past_alerts_list).apply {
            this.adapter = adapter
            layoutManager = StickyHeadersLinearLayoutManager<PastAlertsListAdapter>(this@PastAlertsFragment.context)
            addItemDecoration(DividerItemDecoration(requireContext(), RecyclerView.VERTICAL))
        }

        // The list is shown only while nothing is loading, because the isLoading flag is inverted
        // first.
        viewModel.isLoading
            .map { !it }
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError { requireView().findViewById<RecyclerView>(R.id.past_alerts_list).visibility = it.toVisibility() }
            .addTo(disposables)
    }

    private fun setupNoDataIndicator() {
        // combineLatest waits for both streams to emit once. After that, the empty label shows
        // only when the list is empty and loading has finished; an empty list seen mid-load keeps
        // it hidden.
        Observable.combineLatest(
            viewModel.alertsData,
            viewModel.isLoading,
            BiFunction<List<Alert>, Boolean, Boolean> { alerts, isLoading -> alerts.isEmpty() && !isLoading }
        )
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError {
                requireView().findViewById<TextView>(R.id.past_alerts_no_entries)
                    .visibility = it.toVisibility(withGone = true)
            }
            .addTo(disposables)
    }

    private fun setupLoadingIndicator() {
        viewModel.isLoading
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError {
                requireView().findViewById<ProgressBar>(R.id.past_alerts_loading_indicator)
                    .visibility = it.toVisibility(withGone = true)
            }
            .addTo(disposables)
    }

    override fun onDestroy() {
        // dispose() ends the container for good, and any later addition to it would be disposed at
        // once.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // clear() removes the view-bound subscriptions but keeps the container usable, so a
        // recreated view can add new ones.
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        const val ARG_ID = "arg_alert_id"
        const val ARG_VCAR_ID = "arg_vcar_id"
        const val ARG_MESSAGE = "arg_alert_message"
        const val ARG_TYPE = "arg_alert_type"
        const val ARG_REG_NO = "arg_alert_reg_no"
    }
}
