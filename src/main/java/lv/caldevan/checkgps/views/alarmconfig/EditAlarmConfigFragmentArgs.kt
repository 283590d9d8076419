/*
 * Converts the navigation arguments of the alarm config edit screen between a Bundle and a typed
 * object. fromBundle reads alarmId, regNo and type, and throws IllegalArgumentException if any key
 * is missing or if a string is null. toBundle writes the same three keys, so its output can be
 * read back by fromBundle.
 */
package lv.caldevan.checkgps.views.alarmconfig

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Used to pass parameters to fragment
 */
data class EditAlarmConfigFragmentArgs(
    val alarmId: Int,
    val regNo: String,
    val type: String
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): EditAlarmConfigFragmentArgs {
            // The class loader is set before any get call, so unparcelling uses this class's
            // loader.
            bundle.setClassLoader(EditAlarmConfigFragmentArgs::class.java.classLoader)
            val __alarmId: Int
            // The containsKey check is needed because getInt would otherwise return 0 for a
            // missing key, which looks the same as a real alarmId of 0.
            if (bundle.containsKey("alarmId")) {
                __alarmId = bundle.getInt("alarmId")
            } else {
                throw IllegalArgumentException("Required argument \"alarmId\" is missing and does not have an android:defaultValue")
            }
            val __regNo: String?
            if (bundle.containsKey("regNo")) {
                __regNo = bundle.getString("regNo")
                // A key that is present but holds null is rejected separately from a missing key,
                // so both cases fail before the non-null constructor runs.
                if (__regNo == null) {
                    throw IllegalArgumentException("Argument \"regNo\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"regNo\" is missing and does not have an android:defaultValue")
            }
            val __type: String?
            if (bundle.containsKey("type")) {
                __type = bundle.getString("type")
                if (__type == null) {
                    throw IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"type\" is missing and does not have an android:defaultValue")
            }

            // Both strings are smart-cast to non-null here because every null branch above throws.
            return EditAlarmConfigFragmentArgs(__alarmId, __regNo, __type)
        }
    }

    /**
     * Creates bundle from the class
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        // These keys must match the ones read in fromBundle exactly.
        result.putInt("alarmId", alarmId)
        result.putString("regNo", regNo)
        result.putString("type", type)
        return result
    }
}
