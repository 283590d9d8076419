package lv.caldevan.networking

/**
 * The user name and password that a session expiry logs in with again.
 */
data class StoredCredentials(val username: String, val password: String)
