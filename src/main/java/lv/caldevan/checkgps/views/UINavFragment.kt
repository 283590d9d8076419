/*
 * Wires this fragment's toolbar to the activity's navigation controller, looked up by the
 * nav_host_fragment id. The three helpers cover a plain toolbar, a toolbar with a drawer and
 * optional navigation view, and a collapsing toolbar. Each builds an AppBarConfiguration from the
 * navigation graph whose fallback listener returns false, so an up press the controller can't
 * handle is reported as unhandled. Each helper does nothing when the fragment has no activity.
 */
package lv.caldevan.checkgps.views

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.navigation.NavigationView

abstract class UINavFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets subclasses receive options-menu callbacks for the toolbar.
        setHasOptionsMenu(true)
    }

    protected fun setupToolbar(toolbar: Toolbar) {
        // activity is null when the fragment is detached, and then no wiring happens.
        activity?.also { activity ->
            val navController = activity.findNavController(R.id.nav_host_fragment)
            // Built from the graph, the start destination counts as top level and shows no up
            // arrow; the null openable layout means no drawer icon.
            val appBarConfig = AppBarConfiguration
                .Builder(navController.graph)
                .setOpenableLayout(null)
                .setFallbackOnNavigateUpListener { false }
                .build()
            toolbar.setupWithNavController(navController, appBarConfig)
        }
    }

    protected fun setupDrawerAndToolbar(
        drawerLayout: DrawerLayout,
        toolbar: Toolbar,
        navView: NavigationView?
    ) {
        activity?.also { activity ->
            val navController = activity.findNavController(R.id.nav_host_fragment)

            val appBarConfig = AppBarConfiguration
                .Builder(navController.graph)
                .setOpenableLayout(drawerLayout)
                .setFallbackOnNavigateUpListener { false }
                .build()

            toolbar.setupWithNavController(navController, appBarConfig)

            // The navigation view is optional; when given, selecting its menu items navigates
            // through the same controller.
            navView?.setupWithNavController(navController)
        }
    }

    protected fun setupToolbar(toolbarLayout: CollapsingToolbarLayout, toolbar: Toolbar) {
        activity?.also { activity ->
            val navController = activity.findNavController(R.id.nav_host_fragment)
            val appBarConfig = AppBarConfiguration
                .Builder(navController.graph)
                .setOpenableLayout(null)
                .setFallbackOnNavigateUpListener { false }
                .build()

            // The collapsing layout's title follows the current destination label instead of the
            // toolbar's.
            toolbarLayout.setupWithNavController(toolbar, navController, appBarConfig)
        }
    }
}
