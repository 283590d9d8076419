package lv.caldevan.checkgps.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import lv.caldevan.checkgps.viewmodels.UserViewModel
import lv.caldevan.checkgps.views.init.InitActivity
import lv.caldevan.extensions.safeSubscribeLogError
import lv.caldevan.networking.HttpApi
import lv.caldevan.usermessaging.UserMessagesActivity

/**
 * The signed-in app: hosts the main navigation graph, whose start destination is the overview. The
 * intent's extras become the overview's arguments, so a targeted intent opens it on that car.
 */
class MainActivity : UserMessagesActivity() {
    companion object {
        /**
         * The extra key must match the overview's argument name, because the extras are handed to
         * setGraph as the start destination's arguments. A null regNo still puts the key, with a
         * null value.
         */
        fun prepareTargetedIntent(context: Context, regNo: String?): Intent =
            Intent(context, MainActivity::class.java).putExtra("targeted_reg_no", regNo)
    }

    /**
     * Lazy, so the ViewModelProvider is built only on first use, after the activity exists.
     */
    private val userViewModel by lazy { ViewModelProvider(this).get(UserViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .navController.setGraph(R.xml.nav_main, intent.extras)
        setupHttpIssuesIndicator(findViewById<CoordinatorLayout>(R.id.main_coordinator))
        setupUserMessages()

        // Stored credentials that the portal rejects need a manual login.
        HttpApi.getInstance(this).isManualLoginRequired()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError { if (!isFinishing) logout() }
            .addTo(disposables)
    }

    /**
     * Clears the user's data, then goes back to the launcher screen, which asks for a login.
     */
    fun logout() {
        userViewModel.logout()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError {
                startActivity(Intent(this, InitActivity::class.java))
                // Finishing removes the signed-in screen from the back stack, so Back cannot
                // return to it after logout.
                finish()
            }
            .addTo(disposables)
    }
}
