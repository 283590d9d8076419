/*
 * Carries the single navigation argument deviceId to BasicDeviceConfigFragment, writing and
 * reading it in a Bundle under the key "deviceId".
 */
package lv.caldevan.checkgps.views.config

import android.os.Bundle

import androidx.navigation.NavArgs

data class BasicDeviceConfigFragmentArgs(
    val deviceId: Int
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("deviceId", this.deviceId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): BasicDeviceConfigFragmentArgs {
            bundle.classLoader = BasicDeviceConfigFragmentArgs::class.java.classLoader
            val __deviceId : Int
            // The presence check is needed because getInt returns 0 for a missing key, which would
            // otherwise silently yield a device id of 0.
            if (bundle.containsKey("deviceId")) {
                __deviceId = bundle.getInt("deviceId")
            } else {
                throw IllegalArgumentException("Required argument \"deviceId\" is missing and does not have an android:defaultValue")
            }
            return BasicDeviceConfigFragmentArgs(__deviceId)
        }
    }
}
