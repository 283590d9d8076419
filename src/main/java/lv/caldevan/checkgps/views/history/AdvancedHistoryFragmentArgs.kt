/*
 * Holds the regNo navigation argument of the advanced history screen and converts it to and from a
 * Bundle under the key "regNo".
 */
package lv.caldevan.checkgps.views.history

import android.os.Bundle

import androidx.navigation.NavArgs

data class AdvancedHistoryFragmentArgs(val regNo: String): NavArgs {
    fun toBundle(): Bundle {
        val output = Bundle()
        output.putString("regNo", regNo)
        return output
    }

    companion object {
        @JvmStatic
        fun fromBundle(input: Bundle): AdvancedHistoryFragmentArgs {
            input.classLoader = AdvancedHistoryFragmentArgs::class.java.classLoader
            // Throws IllegalArgumentException when regNo is absent. It also throws when the key is
            // present but holds null, because regNo is non-null.
            return if (! input.containsKey("regNo")) {
                throw IllegalArgumentException("Required argument \"regNo\" is missing and does not have an android:defaultValue")
            } else {
                AdvancedHistoryFragmentArgs(
                        input.getString("regNo") ?: throw IllegalArgumentException("Argument \"regNo\" is marked as non-null but was passed a null value.")
                )
            }
        }
    }
}
