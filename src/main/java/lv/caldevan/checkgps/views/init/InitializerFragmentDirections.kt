/*
 * Navigation directions from the init screen: actionLoginForm wraps action_login_form and passes
 * no arguments.
 */
package lv.caldevan.checkgps.views.init

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import lv.caldevan.checkgps.views.R

class InitializerFragmentDirections private constructor() {
    companion object {
        fun actionLoginForm(): NavDirections = ActionOnlyNavDirections(R.id.action_login_form)
    }
}
