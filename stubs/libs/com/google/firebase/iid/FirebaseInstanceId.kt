// Stand-in for Firebase's instance id (Google's servers and Play services are not on this machine):
// hands out a push token made for this install and keeps it until deleteInstanceId().
package com.google.firebase.iid

import java.util.UUID

class FirebaseInstanceId private constructor() {
    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance() = instance
    }

    private var currentToken: String? = null

    /**
     * Never null, unlike Firebase's getToken.
     */
    val token: String?
        @Synchronized get() {
            if (currentToken == null) currentToken = "install-${UUID.randomUUID()}"
            return currentToken
        }

    @Synchronized
    fun deleteInstanceId() {
        currentToken = null
    }
}
