/*
 * Reports any save failure as the config_error_save message, ignoring the throwable's type and
 * text.
 */
package lv.caldevan.checkgps.views.config

import lv.caldevan.checkgps.views.R
import lv.caldevan.usermessaging.UserMessaging

internal object SaveErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) = UserMessaging.sendError(R.string.config_error_save)
}
