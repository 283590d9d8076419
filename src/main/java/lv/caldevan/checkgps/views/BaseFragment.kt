/*
 * Base fragment that runs onLayoutReady a single time, once its view is measured. It keeps a
 * public disposables container that is emptied when the view is destroyed and disposed together
 * with the fragment.
 */
package lv.caldevan.checkgps.views

import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import io.reactivex.disposables.CompositeDisposable

/**
 * Contains handy functions and ways for fragment lifecycle management
 */
abstract class BaseFragment : UINavFragment() {

    abstract fun onLayoutReady()

    val disposables: CompositeDisposable = CompositeDisposable()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // If the view is laid out and no new layout is pending, its dimensions can be read right
        // away.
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
                    // The listener unregisters itself, so onLayoutReady fires for the first layout
                    // only and not on each resize.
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
        disposables.clear()
        super.onDestroyView()
    }
}
