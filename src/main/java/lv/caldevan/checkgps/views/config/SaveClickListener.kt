/*
 * On click, starts the view model's save unless one is already running, then on the main thread
 * either shows a success message and pops the back stack or reports the failure through
 * SaveErrorHandler.
 */
package lv.caldevan.checkgps.views.config

import android.view.View
import androidx.navigation.fragment.findNavController
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import lv.caldevan.checkgps.views.R
import lv.caldevan.extensions.getPromisedValue
import lv.caldevan.usermessaging.UserMessaging

internal class SaveClickListener(private val fragment: DeviceConfigFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // Taps while isSaveExecuting reports true are ignored, so a second save is not started on
        // top of the first.
        if (!fragment.viewModel.isSaveExecuting.getPromisedValue()) {
            val save = fragment.viewModel.save()
                .observeOn(AndroidSchedulers.mainThread())

            // The subscription joins fragment.disposables, so clearing that composite stops the
            // success and error callbacks.
            save.subscribeBy(
                onError = SaveErrorHandler,
                onComplete = {
                    UserMessaging.sendMessage(R.string.config_save_success)
                    fragment.findNavController().popBackStack()
                }
            ).addTo(fragment.disposables)
        }
    }
}
