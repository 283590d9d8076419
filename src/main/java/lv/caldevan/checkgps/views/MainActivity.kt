package lv.caldevan.checkgps.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.navigation.fragment.NavHostFragment
import io.reactivex.rxkotlin.addTo
import lv.caldevan.extensions.safeSubscribeLogError
import lv.caldevan.repositories.RepositoryManager
import lv.caldevan.usermessaging.UserMessagesActivity

/**
 * The signed-in app: hosts the main navigation graph, whose start destination is the overview. The
 * intent's extras become the overview's arguments, so a targeted intent opens it on that car.
 */
class MainActivity : UserMessagesActivity() {
    companion object {
        fun prepareTargetedIntent(context: Context, regNo: String?): Intent =
            Intent(context, MainActivity::class.java).putExtra("targeted_reg_no", regNo)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .navController.setGraph(R.xml.nav_main, intent.extras)
        setupHttpIssuesIndicator(findViewById<CoordinatorLayout>(R.id.main_coordinator))
        setupUserMessages()
    }

    fun logout() {
        RepositoryManager.getInstance(this).logout().safeSubscribeLogError().addTo(disposables)
    }
}
