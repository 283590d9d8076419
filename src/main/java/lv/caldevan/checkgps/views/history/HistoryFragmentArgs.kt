/*
 * Holds the regNo navigation argument of the history screen and converts it to and from a Bundle
 * under the key "regNo".
 */
package lv.caldevan.checkgps.views.history

import android.os.Bundle

import androidx.navigation.NavArgs

data class HistoryFragmentArgs(val regNo: String): NavArgs {
    fun toBundle(): Bundle {
        val output = Bundle()
        output.putString("regNo", regNo)
        return output
    }

    companion object {
        @JvmStatic
        fun fromBundle(input: Bundle): HistoryFragmentArgs {
            input.classLoader = HistoryFragmentArgs::class.java.classLoader
            // Throws IllegalArgumentException when regNo is missing. It also throws when the key
            // is present with a null value, because regNo is non-null.
            return if (! input.containsKey("regNo")) {
                throw IllegalArgumentException("Required argument \"regNo\" is missing and does not have an android:defaultValue")
            } else {
                HistoryFragmentArgs(
                        input.getString("regNo") ?: throw IllegalArgumentException("Argument \"regNo\" is marked as non-null but was passed a null value.")
                )
            }
        }
    }
}
