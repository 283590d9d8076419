/*
 * Holds the period picker's two string navigation arguments and converts them to and from a Bundle
 * under the keys "start" and "end". fromBundle accepts a bundle only if both keys are present with
 * non-null values, so navArgs always yields two non-null strings.
 */
package lv.caldevan.checkgps.views.periodpicker

import android.os.Bundle
import androidx.navigation.NavArgs

data class PeriodPickerDialogFragmentArgs(
    val start: String, 
    val end: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("start", this.start)
        result.putString("end", this.end)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PeriodPickerDialogFragmentArgs {
            // Sets the bundle's class loader to this class's loader before any value is read.
            bundle.classLoader = PeriodPickerDialogFragmentArgs::class.java.classLoader
            // Declared without a value; each branch either assigns it or throws, so it is non-null
            // past the check.
            val __start : String?
            if (bundle.containsKey("start")) {
                __start = bundle.getString("start")
                if (__start == null) {
                    throw IllegalArgumentException("Argument \"start\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"start\" is missing and does not have an android:defaultValue")
            }
            val __end : String?
            if (bundle.containsKey("end")) {
                __end = bundle.getString("end")
                if (__end == null) {
                    throw IllegalArgumentException("Argument \"end\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"end\" is missing and does not have an android:defaultValue")
            }
            return PeriodPickerDialogFragmentArgs(__start, __end)
        }
    }
}
