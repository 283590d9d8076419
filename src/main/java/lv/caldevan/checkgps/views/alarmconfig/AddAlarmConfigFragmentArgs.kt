/*
 * Carries the two required string navigation arguments, regNo and type, for the add-alarm-config
 * screen and converts them to and from a Bundle. toBundle writes both values under fixed keys, and
 * fromBundle reads the same keys back, so the key strings must match in both methods.
 */
package lv.caldevan.checkgps.views.alarmconfig

import android.os.Bundle
import androidx.navigation.NavArgs

data class AddAlarmConfigFragmentArgs(
    val regNo: String,
    val type: String
) : NavArgs {
    fun toBundle(): Bundle {
        val args = Bundle()
        args.putString("regNo", this.regNo)
        args.putString("type", this.type)
        return args
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AddAlarmConfigFragmentArgs {
            // Sets this class's loader on the bundle before any value is read, so unparcelling
            // uses it.
            bundle.classLoader = AddAlarmConfigFragmentArgs::class.java.classLoader
            val __regNo : String?
            if (bundle.containsKey("regNo")) {
                __regNo = bundle.getString("regNo")
                if (__regNo == null) {
                    throw IllegalArgumentException("Argument \"regNo\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"regNo\" is missing and does not have an android:defaultValue")
            }
            val __type : String?
            if (bundle.containsKey("type")) {
                __type = bundle.getString("type")
                if (__type == null) {
                    throw IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"type\" is missing and does not have an android:defaultValue")
            }
            return AddAlarmConfigFragmentArgs(
                regNo = __regNo,
                type = __type
            )
        }
    }
}
