/*
 * Carries the single boolean status returned after a token registration request.
 */
package lv.caldevan.networking.services

data class FcmStoreResponse(val status: Boolean)
