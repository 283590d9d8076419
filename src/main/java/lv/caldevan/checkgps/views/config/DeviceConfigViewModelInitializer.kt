/*
 * Supplies the DeviceConfigViewModel for a DeviceConfigFragment when invoked, building it from the
 * application and the fragment's deviceId argument.
 */
package lv.caldevan.checkgps.views.config

import androidx.lifecycle.ViewModelProvider

import lv.caldevan.checkgps.viewmodels.config.DeviceConfigViewModel
import lv.caldevan.extensions.AndroidBaseViewModelFactory

internal class DeviceConfigViewModelInitializer(private val fragment: DeviceConfigFragment) : () -> DeviceConfigViewModel {
    // Obtains the view model through a factory that creates it for the fragment's device id
    override fun invoke(): DeviceConfigViewModel {
        // ViewModelProvider asks the factory only when the fragment's store holds no
        // DeviceConfigViewModel yet, so a recreated fragment gets its existing one back.
        return {
            fragment.run {
                DeviceConfigViewModel(requireActivity().application, args.deviceId)
            }
        }.let {
            AndroidBaseViewModelFactory(it, fragment.requireActivity().application)
        }.let {
            ViewModelProvider(fragment, it).get(DeviceConfigViewModel::class.java)
        }
    }
}
