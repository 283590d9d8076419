/*
 * Base dialog that runs onLayoutReady once its view has measured sizes. It also binds the RxJava
 * subscriptions in disposables to the view and fragment lifecycles.
 */
package lv.caldevan.checkgps.views

import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import io.reactivex.disposables.CompositeDisposable

abstract class BaseDialogFragment : DialogFragment() {

    protected val disposables = CompositeDisposable()

    abstract fun onLayoutReady()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // With no layout pass pending, the sizes are already valid, so the callback runs at once.
        if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) {
            onLayoutReady()
        } else {
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removing the listener first keeps later relayouts from calling onLayoutReady
                    // again.
                    view.removeOnLayoutChangeListener(this)
                    onLayoutReady()
                }
            })
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // clear drops the subscriptions tied to the view but leaves the container usable for a
        // recreated view. The dispose in onDestroy also disposes anything added afterwards.
        disposables.clear()
        super.onDestroyView()
    }
}
