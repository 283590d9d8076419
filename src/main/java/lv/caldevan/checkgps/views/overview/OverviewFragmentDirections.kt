package lv.caldevan.checkgps.views.overview

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import lv.caldevan.checkgps.views.R

/**
 * Builds the navigation requests that leave the overview screen. Each companion factory wraps its
 * arguments in a private data class that pairs a navigation action id with a Bundle.
 * Registration-number actions store a String under "regNo", device-config actions store an Int
 * under "deviceId", and the all-alerts action carries no arguments. The private constructor means
 * the class is used only through these factories.
 */
public class OverviewFragmentDirections private constructor() {
  /**
   * The Bundle keys must match the argument names that the destination reads, or the value will
   * not be found there.
   */
  private data class ActionHistory(
    public val regNo: String
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_history

    public override fun getArguments(): Bundle {
        val __result = Bundle()
        __result.putString("regNo", this.regNo)
        return __result
      }
  }

  /**
   * The full and basic device-config actions share the "deviceId" key but use different action
   * ids.
   */
  private data class ActionDeviceConfig(
    public val deviceId: Int
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_device_config

    public override fun getArguments(): Bundle {
        val __result = Bundle()
        __result.putInt("deviceId", this.deviceId)
        return __result
      }
  }

  private data class ActionAlarmConfigsList(
    public val regNo: String
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_alarm_configs_list

    public override fun getArguments(): Bundle {
        val __result = Bundle()
        __result.putString("regNo", this.regNo)
        return __result
      }
  }

  private data class ActionAdvancedHistory(
    public val regNo: String
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_advanced_history

    public override fun getArguments(): Bundle {
        val __result = Bundle()
        __result.putString("regNo", this.regNo)
        return __result
      }
  }

  private data class ActionBasicDeviceConfig(
    public val deviceId: Int
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_basic_device_config

    public override fun getArguments(): Bundle {
        val __result = Bundle()
        __result.putInt("deviceId", this.deviceId)
        return __result
      }
  }

  public companion object {
    public fun actionHistory(regNo: String): NavDirections = ActionHistory(regNo)

    public fun actionDeviceConfig(deviceId: Int): NavDirections = ActionDeviceConfig(deviceId)

    /**
     * Needs no arguments, so the library's ActionOnlyNavDirections is enough and no private class
     * is defined for it.
     */
    public fun actionAllAlerts(): NavDirections = ActionOnlyNavDirections(R.id.action_all_alerts)

    public fun actionAlarmConfigsList(regNo: String): NavDirections = ActionAlarmConfigsList(regNo)

    public fun actionAdvancedHistory(regNo: String): NavDirections = ActionAdvancedHistory(regNo)

    /**
     * Each factory returns a new instance, and the data classes make two requests with the same
     * argument equal.
     */
    public fun actionBasicDeviceConfig(deviceId: Int): NavDirections =
        ActionBasicDeviceConfig(deviceId)
  }
}
