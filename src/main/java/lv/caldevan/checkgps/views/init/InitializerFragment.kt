/*
 * Runs app startup on screen and routes the user according to the outcome. Once the layout is
 * ready, the fragment subscribes to status and progress streams and then calls the view model's
 * enter(). Each InitStatus leads to one of four things: showing an error message, navigating to
 * the login form, starting MainActivity, or doing nothing. The status text merges UserMessaging
 * output with a local subject, and that subject is cleared on each attempt. The retry and to-login
 * buttons are throttled, and to-login logs out before it navigates. Every subscription is added to
 * the inherited disposables.
 */
package lv.caldevan.checkgps.views.init

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import com.google.android.material.button.MaterialButton
import com.jakewharton.rx.replayingShare
import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import lv.caldevan.checkgps.viewmodels.InitProgressStep
import lv.caldevan.checkgps.viewmodels.InitStatus
import lv.caldevan.checkgps.viewmodels.InitViewModel
import lv.caldevan.checkgps.views.BaseFragment
import lv.caldevan.checkgps.views.MainActivity
import lv.caldevan.checkgps.views.R
import lv.caldevan.extensions.safeSubscribeLogError
import lv.caldevan.usermessaging.UserMessaging
import lv.caldevan.usermessaging.getString

class InitializerFragment : BaseFragment() {

    /**
     * Built on first access, so it needs an attached activity. It is scoped to this fragment
     * through ViewModelProvider(this, ...).
     */
    private val viewModel by lazy {

        val application = requireActivity().application
        val viewModelFactory = ViewModelProvider.AndroidViewModelFactory(application)
        ViewModelProvider(this, viewModelFactory).get(InitViewModel::class.java)
    }

    /**
     * A PublishSubject only delivers values emitted after subscription. That is why
     * setupStatusMessages must subscribe before attemptInitialize pushes its clearing empty
     * string.
     */
    private val statusMessageSubject = PublishSubject.create<String>()

    /**
     * Each message is resolved to text on the main thread, and the !! throws if getString yields
     * null. startWith gives the merged stream an initial empty value, and share lets subscribers
     * use one upstream.
     */
    private val userMessages: Observable<String> by lazy {
        UserMessaging.getAll()
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.getString(requireContext())!! }
                .startWith(requireContext().getString(R.string.common_empty_string))
                .share()
    }

    /**
     * replayingShare keeps the last emitted text and replays it to later subscribers, so a new
     * subscriber immediately sees the current status.
     */
    val statusMessages: Observable<String> by lazy {
        Observable.merge(userMessages, statusMessageSubject).replayingShare()
    }

    override fun onLayoutReady() {

        //listen for status messages and display
        setupStatusMessages()

        //listen for progress and display
        setupProgressMessages()

        // Runs after both display subscriptions, so the clearing message and each progress step
        // reach the screen.
        attemptInitialize()

        // throttleFirst passes the first tap and drops further taps for one second. For example,
        // taps at 0 ms and 400 ms trigger only one attempt.
        RxView.clicks(requireView().findViewById<MaterialButton>(R.id.init_retry))
                .throttleFirst(1, TimeUnit.SECONDS)
                .safeSubscribeLogError { attemptInitialize() }
                .addTo(disposables)

        RxView.clicks(requireView().findViewById(R.id.init_to_login))
                .throttleFirst(1, TimeUnit.SECONDS)
                .flatMapSingle {
                    // toSingleDefault turns the logout Completable into a Single that emits the
                    // click. Navigation therefore happens only after logout completes.
                    viewModel.logout().toSingleDefault(it)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribeLogError {
                    // observeOn above moves this onto the main thread, because logout may complete
                    // elsewhere.
                    findNavController().navigate(InitializerFragmentDirections.actionLoginForm())
                }
                .addTo(disposables)
    }

    private fun attemptInitialize() {

        Log.d("ContentValues", "will attempt to init...")

        // The doOnSubscribe steps sit downstream of subscribeOn, so they run on the calling
        // thread, the main thread here. Only enter() itself runs on the io scheduler.
        viewModel.enter()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { statusMessageSubject.onNext(requireContext().getString(R.string.common_empty_string)) }
                .doOnSubscribe {
                    requireView().findViewById<ProgressBar>(R.id.init_loading_indicator).visibility = View.VISIBLE
                    requireView().findViewById<MaterialButton>(R.id.init_retry).visibility = View.INVISIBLE
                    requireView().findViewById<MaterialButton>(R.id.init_to_login).visibility = View.INVISIBLE
                }
                .doOnNext {
                    requireView().findViewById<ProgressBar>(R.id.init_loading_indicator).visibility = View.INVISIBLE
                    // FAILED_CREDS and SUCCESS both leave this screen, so the buttons stay hidden
                    // for them. Any other status, such as FAILED_OTHER, hides the spinner and
                    // shows both buttons so the user can retry or go to login.
                    if (!(it == InitStatus.FAILED_CREDS || it == InitStatus.SUCCESS)) {
                        requireView().findViewById<MaterialButton>(R.id.init_retry).visibility = View.VISIBLE
                        requireView().findViewById<MaterialButton>(R.id.init_to_login).visibility = View.VISIBLE
                    }
                }
                .subscribeBy(
                        onNext = {
                            when (it) {
                                // The error reaches init_status_text through userMessages, because
                                // UserMessaging feeds statusMessages.
                                InitStatus.FAILED_DRIVER_CONFIG -> UserMessaging.sendError(R.string.init_error_invalid_driver)
                                InitStatus.FAILED_CREDS -> {

                                    this.findNavController().navigate(InitializerFragmentDirections.actionLoginForm())
                                }
                                InitStatus.SUCCESS -> {
                                    // Does nothing if the fragment is detached. finish() removes
                                    // the init screen from the back stack.
                                    activity?.apply {
                                        startActivity(Intent(this, MainActivity::class.java))
                                        this.finish()
                                    }
                                }
                                InitStatus.FAILED_OTHER -> {
                                    UserMessaging.sendError(R.string.init_error_unknown)
                                }
                                else -> { //don't do anything in other cases
                                }
                            }
                        })
                .addTo(disposables)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        Log.w("INIT FRAGMENT", "onCreateView")
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_initializer, container, false)
    }

    private fun setupStatusMessages() {
        statusMessages
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribeLogError { requireView().findViewById<TextView>(R.id.init_status_text).text = it }
                .addTo(disposables)
    }

    //TODO visualise progress better...
    private fun setupProgressMessages() {
        viewModel.progressMessages
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribeLogError {
                    // Steps without a listed string show "N/A", and NONE clears the text.
                    val progressText = when (it) {
                        InitProgressStep.NONE -> ""
                        InitProgressStep.AUTH -> requireContext().getString(R.string.init_progress_status_auth)
                        InitProgressStep.CLIENT_CONFIG -> requireContext().getString(R.string.init_progress_status_client_config)
                        InitProgressStep.PRELOAD_DEVICES -> requireContext().getString(R.string.init_progress_status_preload_devices)
                        else -> "N/A"
                    }
                    requireView().findViewById<TextView>(R.id.init_progress_text).text = progressText

                }
                .addTo(disposables)
    }


}
