package lv.caldevan.checkgps.views.config

import com.google.android.material.switchmaterial.SwitchMaterial
import lv.caldevan.checkgps.views.R

/**
 * Shows the given state on the switch, then forwards later user toggles to the view model.
 */
internal class AccelFreqSwitchHandler(private val fragment: DeviceConfigFragment) : (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean){
        // The listener from an earlier call is removed and the new one attached after the state is
        // set, so this assignment does not echo back into the view model.
        fragment.requireView().findViewById<SwitchMaterial>(R.id.config_more_freq_on_movement).setOnCheckedChangeListener(null)
        fragment.requireView().findViewById<SwitchMaterial>(R.id.config_more_freq_on_movement).isChecked = isChecked
        fragment.requireView().findViewById<SwitchMaterial>(R.id.config_more_freq_on_movement)
            .setOnCheckedChangeListener { _, checked ->
                fragment.viewModel.setIsAccelInterval(checked)
            }
    }
}
