/*
 * Carries the optional registration number for the overview screen. It is read from and written to
 * a Bundle under the key "targeted_reg_no".
 */
package lv.caldevan.checkgps.views.overview

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Generated arguments helper class for fragment lv.caldevan.checkgps.views.overview.OverviewFragment
 */
public data class OverviewFragmentArgs(
  public val targetedRegNo: String? = null
) : NavArgs {
  public fun toBundle(): Bundle {
    val __result = Bundle()
    __result.putString("targeted_reg_no", this.targetedRegNo)
    return __result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): OverviewFragmentArgs {
      bundle.setClassLoader(OverviewFragmentArgs::class.java.classLoader)
      val __targetedRegNo : String?
      if (bundle.containsKey("targeted_reg_no")) {
        __targetedRegNo = bundle.getString("targeted_reg_no")
      } else {
        __targetedRegNo = null
      }
      return OverviewFragmentArgs(__targetedRegNo)
    }
  }
}
