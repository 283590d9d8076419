/*
 * Holds the deviceId navigation argument of the device settings screen and converts it to and from
 * a Bundle under the key "deviceId".
 */
package lv.caldevan.checkgps.views.config

import android.os.Bundle

import androidx.navigation.NavArgs

data class DeviceConfigFragmentArgs(val deviceId: Int): NavArgs {
    fun toBundle(): Bundle {
        val output = Bundle()
        output.putInt("deviceId", deviceId)
        return output
    }

    companion object {
        @JvmStatic
        fun fromBundle(input: Bundle): DeviceConfigFragmentArgs {
            input.classLoader = DeviceConfigFragmentArgs::class.java.classLoader
            // Throws IllegalArgumentException when deviceId is absent, because the argument has no
            // default.
            if (! input.containsKey("deviceId")) {
                throw IllegalArgumentException("Required argument \"deviceId\" is missing and does not have an android:defaultValue")
            } else {
                return DeviceConfigFragmentArgs(input.getInt("deviceId"))
            }
        }
    }
}
