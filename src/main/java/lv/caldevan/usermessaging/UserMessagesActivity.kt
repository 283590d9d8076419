/*
 * Gives activities shared, Rx-driven user feedback: toasts for messages published through
 * UserMessaging, a loading indicator and a red indefinite snackbar for HTTP issues. Subclasses
 * call the protected setup methods. Each setup method observes on the main thread and adds its
 * subscription to disposables, which onDestroy disposes. Calling a setup method twice subscribes
 * twice, so each should run once per activity.
 */
package lv.caldevan.usermessaging

import android.os.Bundle
import android.os.PersistableBundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.ContentLoadingProgressBar
import com.google.android.material.snackbar.Snackbar
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import lv.caldevan.extensions.safeSubscribeLogError
import lv.caldevan.networking.HttpApi
import java.util.concurrent.TimeUnit

abstract class UserMessagesActivity : AppCompatActivity() {

    companion object {
        private val TAG: String = UserMessagesActivity::class.java.simpleName
    }

    /**
     * The last snackbar shown for an HTTP issue, kept so that a later NONE can dismiss it.
     */
    private var snackbar: Snackbar? = null

    /**
     * Collects every subscription the setup methods make, and subclasses can add their own.
     */
    val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
    }

    protected fun setupUserMessages() {
        // The subject is a PublishSubject, so only messages sent after this subscribes are
        // toasted.
        UserMessaging.getAll()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError { userMessage ->
                userMessage.getString(this)?.let {
                    Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
                }
            }
            .addTo(disposables)
    }

    protected fun setupLoadingIndicator(view: View, isLoading: Observable<Boolean>) {
        isLoading
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError {
                // ContentLoadingProgressBar applies its own show and hide delays, while other
                // views switch visibility at once.
                if (view is ContentLoadingProgressBar) {
                    if (it) {
                        view.show()
                    } else {
                        view.hide()
                    }
                } else {
                    view.visibility = when (it) {
                        true -> View.VISIBLE
                        // INVISIBLE keeps the view's layout space, so hiding it does not shift
                        // neighbouring views.
                        false -> View.INVISIBLE
                    }
                }
            }
            .addTo(disposables)
    }

    protected fun setupHttpIssuesIndicator(coordinatorLayout: View) {
        HttpApi.getInstance(this)
            .isIssue()
            .debounce(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError { issueType ->
                val text = when (issueType) {
                    HttpApi.Issue.SERVER -> getString(R.string.user_messaging_server_issue)
                    HttpApi.Issue.NETWORK -> getString(R.string.user_messaging_check_internet)
                    else -> null
                }
                // Issue values other than SERVER or NETWORK map to null and show no snackbar.
                if (text != null) {
                    snackbar = Snackbar.make(coordinatorLayout, text, Snackbar.LENGTH_INDEFINITE).apply {
                        setBackgroundTint(ResourcesCompat.getColor(resources, R.color.deep_red, null))
                        show()
                    }
                }
                // Issue resolved: hide the last shown indicator
                if (issueType == HttpApi.Issue.NONE) {
                    snackbar?.dismiss()
                }
            }
            .addTo(disposables)
    }

    override fun onDestroy() {
        // After this call, the CompositeDisposable also disposes anything added to it later.
        disposables.dispose()

        super.onDestroy()
    }
}
