// Stand-in for Firebase Cloud Messaging (Google's servers are not on this machine): topics are recorded.
package com.google.firebase.messaging

class FirebaseMessaging private constructor() {
    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }

    val topics: MutableSet<String> = mutableSetOf()

    /**
     * No Task, unlike Firebase.
     */
    fun subscribeToTopic(topic: String) {
        topics.add(topic)
    }
}
