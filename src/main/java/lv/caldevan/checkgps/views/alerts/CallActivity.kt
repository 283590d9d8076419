/*
 * Full-screen alarm screen that shows an alert message and registration number over the lock
 * screen, with pulsing ring images and an icon, and offers dismiss, map and theft actions. The
 * three action buttons and the loading indicator all subscribe to the view model's
 * isActionExecuting stream. The buttons take their visibility from the negated flag and the
 * indicator from the raw flag, so they always move in opposite directions. The dismiss and map
 * paths cancel the call notification before leaving. Subscriptions and the ring animator are kept
 * in fields that onDestroy tears down.
 */
package lv.caldevan.checkgps.views.alerts

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

import lv.caldevan.checkgps.viewmodels.CallViewModel
import lv.caldevan.checkgps.views.CALL_NOTIFICATION_ID
import lv.caldevan.checkgps.views.MainActivity
import lv.caldevan.checkgps.views.R
import lv.caldevan.extensions.AndroidBaseViewModelFactory
import lv.caldevan.extensions.safeSubscribeLogError
import lv.caldevan.extensions.toVisibility

class CallActivity : AppCompatActivity() {
    /**
     * Collects every Rx subscription made by the setup methods and by the theft action, so that
     * one dispose in onDestroy stops all callbacks that would otherwise touch this activity's
     * views.
     */
    private val disposables = CompositeDisposable()
    /**
     * Held as a field rather than a local so that onDestroy can reach the same set that the
     * restart listener keeps alive.
     */
    private val ringsAnimation = AnimatorSet()

    /**
     * Created on first access, which happens in setupDismissAction during onCreate.
     * ViewModelProvider asks the factory for a new instance only when none is stored for this
     * activity. The registration number comes from the launching intent and may be null.
     */
    protected val viewModel: CallViewModel by lazy {
        val viewModelFactory = AndroidBaseViewModelFactory({
            val regNo = intent.extras?.getString(EXTRA_REG_NO)
            Log.d("call debug", "reg no is:"+regNo)
            CallViewModel(application, regNo)
        }, application)
        ViewModelProvider(this, viewModelFactory).get(CallViewModel::class.java)
    }

    /**
     * The setup order matters only in that setupDismissAction is the first call to read viewModel,
     * which triggers the lazy creation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call)
        setupMessage()
        setupCarName()
        setupNotification()
        setupDismissAction()
        setupMapAction()
        setupAnimatedRings()
        setupAnimatedIcon()
        setupTheftAction()
        setupActionLoadingIndicator()
    }

    private fun setupMessage() {
        val messageText: TextView = findViewById(R.id.call_message)
        // Falls back to the default alarm text when the intent has no message extra.
        val message = intent.extras?.getString(EXTRA_MESSAGE) ?: getString(R.string.call_default_alarm_text)
        messageText.text = message
    }

    private fun setupCarName() {
        val messageText: TextView = findViewById(R.id.call_car_name)
        // Shows "--" when no registration number was passed.
        val message = intent.extras?.getString(EXTRA_REG_NO) ?: "--"
        messageText.text = message
    }

    private fun setupNotification() {
        // API 27 and later use the activity methods. Older versions use window flags, and only
        // that branch also sets FLAG_KEEP_SCREEN_ON.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            // The null callback means the outcome of the keyguard dismissal is not observed here.
            keyguardManager.requestDismissKeyguard(this, null)
        } else {
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    private fun setupDismissAction() {
        val dismissButton = findViewById<Button>(R.id.call_dismiss)
        dismissButton.setOnClickListener {
            stopSound()
            finish()
        }

        viewModel.isActionExecuting
            .map { !it }
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError {
                // The button is looked up again inside the subscriber instead of reusing the one
                // above.
                val dismissButton = findViewById<Button>(R.id.call_dismiss)
                dismissButton.visibility = it.toVisibility(false)
            }
            .addTo(disposables)
    }

    /**
     * Cancels the notification posted under CALL_NOTIFICATION_ID. The dismiss, map and theft paths
     * all call this before leaving or prompting.
     */
    private fun stopSound(){
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(CALL_NOTIFICATION_ID)
    }

    private fun setupMapAction() {
        val mapButton = findViewById<Button>(R.id.call_map_btn)
        mapButton.setOnClickListener {
            goToMap()
        }

        viewModel.isActionExecuting
            .map { !it }
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError {
                val mapButton = findViewById<Button>(R.id.call_map_btn)
                mapButton.visibility = it.toVisibility(false)
            }
            .addTo(disposables)
    }

    /**
     * Opens the map for the same registration number. NEW_TASK together with CLEAR_TASK replaces
     * any existing task, so the map starts fresh, and finish then removes this screen.
     */
    private fun goToMap() {
        val mapIntent = MainActivity.prepareTargetedIntent(this,
            intent.extras?.getString(EXTRA_REG_NO))
        mapIntent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
            or Intent.FLAG_ACTIVITY_SINGLE_TOP
            or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        stopSound()
        startActivity(mapIntent)
        finish()
    }

    private fun setupAnimatedIcon() {
        val animationBeat: Animation = AnimationUtils.loadAnimation(this, R.anim.call_icon_alpha_scale_animation)
        findViewById<ImageView>(R.id.call_icon).startAnimation(animationBeat)
    }

    /**
     * Builds six 200 ms alpha animators: rings 1, 2 and 3 fade in, then rings 1, 2 and 3 fade out.
     * One cycle is therefore 6 × 200 = 1200 ms of animation plus the 400 ms start delay, which
     * applies again on every restart.
     */
    private fun setupAnimatedRings() {
        val views = listOf(findViewById<ImageView>(R.id.call_ring_1),
              findViewById<ImageView>(R.id.call_ring_2),
              findViewById<ImageView>(R.id.call_ring_3)).toTypedArray()

        val animationList = ArrayList<Animator>()

        for(i in 0 until views.size){
            val animation = ObjectAnimator.ofFloat(views[i], View.ALPHA, 0.0f, 1.0f)
                .setDuration(200)
            animationList.add(animation)
        }
        for(i in 0 until views.size){
            val animation = ObjectAnimator.ofFloat(views[i], View.ALPHA, 1f, 0f)
                .setDuration(200)
            animationList.add(animation)
        }

        val set = ringsAnimation
        // restart the sequence when it ends so the rings keep pulsing
        set.addListener(object : AnimatorListenerAdapter(){
            // Restarting from onAnimationEnd keeps the set running for the life of the activity;
            // onDestroy removes this listener and cancels the set.
            override fun onAnimationEnd(anim: Animator) {
                set.start()
            }
        })
        set.startDelay = 400
        // Links each animator to the next, giving five links across the six animators, so they
        // play strictly one after another.
        for(i in 0 until animationList.size-1){
            set.play(animationList[i]).before(animationList[i+1])
        }
        set.start()
    }

    private fun setupTheftAction() {
        viewModel.isActionExecuting
            .map { !it }
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError {
                val theftButton = findViewById<Button>(R.id.call_theft_btn)
                theftButton.visibility = it.toVisibility(false)
            }
            .addTo(disposables)

        val theftButton = findViewById<Button>(R.id.call_theft_btn)
        // The sound stops before the confirmation dialog appears. Cancel still opens the map, but
        // without the theft action, and Confirm runs the theft action first.
        theftButton.setOnClickListener {
            stopSound()
            MaterialAlertDialogBuilder(this)
                .setTitle(resources.getString(R.string.call_theft_confirm_title))
                .setMessage(resources.getString(R.string.call_theft_confirm_description))
                .setNeutralButton(resources.getString(R.string.common_cancel)) { dialog, which ->
                    dialog.dismiss()
                    goToMap()
                }
                .setPositiveButton(resources.getString(R.string.common_confirm)) { dialog, which ->
                    dialog.dismiss()
                    setFastPeriodAndGoToMap()
                }
                .show()
        }
    }

    private fun setFastPeriodAndGoToMap() {
        // The map opens only on success. On error the user stays here with a toast and can retry
        // or dismiss. The subscription goes into the disposables that onDestroy clears.
        viewModel.theftAction()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    Toast.makeText(this, R.string.call_err_change_conn_interval, Toast.LENGTH_SHORT).show()
                },
                onComplete = {
                    Toast.makeText(this, R.string.call_conn_interval_changed_to_min, Toast.LENGTH_SHORT).show()
                    goToMap()
                }
            )
            .addTo(disposables)
    }

    /**
     * Uses the raw flag, so the indicator is visible while an action runs and the buttons are not.
     */
    private fun setupActionLoadingIndicator() {
        viewModel.isActionExecuting
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError { executing ->
                val loadingIndicator = findViewById<ProgressBar>(R.id.call_action_loading_indicator)
                loadingIndicator.visibility = executing.toVisibility(true)
            }
            .addTo(disposables)
    }

    /**
     * Disposing first stops any subscriber from touching views that are being torn down. The
     * listeners must be removed before cancel, because cancel fires onAnimationEnd, and the
     * restart listener would otherwise start the set again.
     */
    override fun onDestroy() {
        disposables.dispose()
        ringsAnimation.removeAllListeners()
        ringsAnimation.cancel()
        super.onDestroy()
    }

    companion object {
        /**
         * Puts the registration number, message and type into the intent as extras. regNo and type
         * may be null, which leaves the screen showing "--" as the car name.
         */
        fun prepareIntent(context: Context, message: String, type: String?, regNo: String?): Intent {
            val intent = Intent(context, CallActivity::class.java)
            intent.putExtra(EXTRA_REG_NO, regNo)
            intent.putExtra(EXTRA_MESSAGE, message)
            intent.putExtra(EXTRA_TYPE, type)
            return intent
        }

        private const val EXTRA_MESSAGE = "message"
        private const val EXTRA_TYPE = "type"
        /**
         * Public because other code can build intents with it. Within this class it is read by the
         * view model factory, setupCarName and goToMap.
         */
        const val EXTRA_REG_NO = "reg_no"
    }
}
