/*
 * On click, reads the latest accel end time once, opens a 24-hour time picker preset to that hour
 * and minute, and stores the confirmed values through setAccelEndTime.
 */
package lv.caldevan.checkgps.views.config

import android.view.View
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import io.reactivex.android.schedulers.AndroidSchedulers
import lv.caldevan.checkgps.viewmodels.SelectedTime
import lv.caldevan.extensions.safeSubscribeLogError

internal class AccelEndClickListener(private val fragment: DeviceConfigFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // take(1).singleOrError() turns the stream into a one-shot read; if it completes without a
        // value, the Single errors and no picker opens.
        val lastTime = fragment.viewModel.selectedAccelEndTime.take(1).singleOrError()
            .observeOn(AndroidSchedulers.mainThread())
        lastTime.safeSubscribeLogError { time ->
            val picker =
                MaterialTimePicker.Builder().setTimeFormat(TimeFormat.CLOCK_24H).setHour(time.hours)
                    .setMinute(time.minutes).build()
            // Only the positive button writes back, so cancelling leaves the stored end time
            // unchanged.
            picker.addOnPositiveButtonClickListener {
                fragment.viewModel.setAccelEndTime(SelectedTime(picker.hour, picker.minute))
            }
            picker.show(fragment.parentFragmentManager, "accel_end_time_picker")
        }

    }
}
