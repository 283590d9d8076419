/*
 * Adapts the shared past-alerts screen by supplying its view model and its period picker.
 * loadViewModel returns a CGPSAlertsViewModel built through a factory, and picker provides an
 * MtrlPeriodPickerDialogFragment.
 */
package lv.caldevan.checkgps.views.alerts

import androidx.lifecycle.ViewModelProvider
import lv.caldevan.alerts.PastAlertsFragment
import lv.caldevan.alerts.PastAlertsViewModel
import lv.caldevan.checkgps.viewmodels.CGPSAlertsViewModel
import lv.caldevan.core.pickers.MtrlPeriodPickerDialogFragment
import lv.caldevan.core.pickers.PeriodPickerDialogFragment
import lv.caldevan.extensions.AndroidBaseViewModelFactory

/**
 * Fragment for showing all historic alarms on Android
 */
class CGPSAlertsFragment : PastAlertsFragment() {

    override fun loadViewModel(): PastAlertsViewModel {
        // The provider is scoped to this fragment, so later calls return the cached instance and
        // the factory lambda runs only when none exists yet.
        return ViewModelProvider(
            this,
            AndroidBaseViewModelFactory({ CGPSAlertsViewModel(requireActivity().application, null) }, requireActivity().application)
        ).get(CGPSAlertsViewModel::class.java)
    }

    /**
     * This getter creates a new dialog fragment on every access.
     */
    override val picker: PeriodPickerDialogFragment get() {
        return MtrlPeriodPickerDialogFragment()
    }
}
