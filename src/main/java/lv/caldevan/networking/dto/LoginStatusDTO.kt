/*
 * Holds a login result: login and password statuses, plus optional authentication steps and a
 * message.
 */
package lv.caldevan.networking.dto

data class LoginStatusDTO(val loginStatus: String,
                          val passwordStatus: String,
                          val authenticationSteps: List<String>? = null,
                          val message: String? = null)
