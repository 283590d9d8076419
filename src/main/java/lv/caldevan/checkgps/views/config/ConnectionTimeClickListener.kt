/*
 * On click, reads the latest connection time once, opens a 24-hour time picker preset to it, and
 * saves the confirmed hour and minute through setConnectionTime.
 */
package lv.caldevan.checkgps.views.config

import android.view.View
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import lv.caldevan.checkgps.viewmodels.SelectedTime
import lv.caldevan.extensions.safeSubscribeLogError

internal class ConnectionTimeClickListener(private val fragment: DeviceConfigFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // take(1).singleOrError() makes a one-shot read; observeOn delivers the value on the main
        // thread so the picker can be shown there.
        val lastTime = fragment.viewModel.selectedConnectionTime.take(1).singleOrError()
            .observeOn(AndroidSchedulers.mainThread())
        // The subscription is added to fragment.disposables, so clearing that composite before the
        // value arrives means no picker opens.
        lastTime.safeSubscribeLogError { time ->
            val picker =
                MaterialTimePicker.Builder().setTimeFormat(TimeFormat.CLOCK_24H).setHour(time.hours)
                    .setMinute(time.minutes).build()
            picker.addOnPositiveButtonClickListener {
                fragment.viewModel.setConnectionTime(SelectedTime(picker.hour, picker.minute))
            }
            picker.show(fragment.parentFragmentManager, "conn_time_picker")
        }.addTo(fragment.disposables)
    }
}
