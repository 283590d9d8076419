/*
 * Shows the activity_init layout and hands its coordinator layout to the inherited HTTP-issue
 * indicator setup, then runs the inherited user-message setup.
 */
package lv.caldevan.checkgps.views.init

import android.os.Bundle

import androidx.coordinatorlayout.widget.CoordinatorLayout

import lv.caldevan.checkgps.views.R
import lv.caldevan.usermessaging.UserMessagesActivity

class InitActivity : UserMessagesActivity() {

    companion object {
        private val TAG: String = InitActivity::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_init)

        val coordinator = findViewById<CoordinatorLayout>(R.id.init_coordinator)

        // The coordinator must be looked up after setContentView, or findViewById returns null.
        setupHttpIssuesIndicator(coordinator)
        setupUserMessages()
    }
}
