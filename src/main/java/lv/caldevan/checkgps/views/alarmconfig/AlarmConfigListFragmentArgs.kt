/*
 * Holds the single `regNo` navigation argument for the alarm list screen and converts it to and
 * from a `Bundle` under the key "regNo".
 */
package lv.caldevan.checkgps.views.alarmconfig

import android.os.Bundle

import androidx.navigation.NavArgs

data class AlarmConfigListFragmentArgs(
    val regNo: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("regNo", this.regNo)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AlarmConfigListFragmentArgs {
            val __regNo : String?
            bundle.setClassLoader(AlarmConfigListFragmentArgs::class.java.classLoader)
            // `fromBundle` rejects both a missing key and a stored null with an
            // `IllegalArgumentException`. Any `Bundle` that passes therefore yields a non-null
            // `regNo`.
            if (bundle.containsKey("regNo")) {
                __regNo = bundle.getString("regNo")
                if (__regNo == null) {
                    throw IllegalArgumentException("Argument \"regNo\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"regNo\" is missing and does not have an android:defaultValue")
            }
            return AlarmConfigListFragmentArgs(__regNo)
        }
    }
}
