/*
 * Time of day as hours and minutes, printed zero-padded and convertible to minute or second
 * totals.
 */
package lv.caldevan.checkgps.viewmodels

data class SelectedTime(val hours:Int, val minutes:Int) {
  override fun toString() : String {
    val hoursFormatted = String.format("%1\$02d", hours)
    val minutesFormatted = String.format("%1\$02d", minutes)
    val stringRepresentation = "$hoursFormatted:$minutesFormatted"
    return String.format(stringRepresentation)
  }

  fun toMinutesInt() : Int {
    // For example, 9:05 gives 9*60+5 = 545; the hours and minutes are not range-checked.
    return hours*60 + minutes
  }

  fun toSecondsInt() : Int {
    return hours*60*60 + minutes*60
  }
}
