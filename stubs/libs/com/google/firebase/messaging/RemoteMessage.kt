// Stand-in for Firebase's push message: the sender, the data map and the optional notification part.
package com.google.firebase.messaging

class RemoteMessage(
    val from: String?,
    val data: Map<String, String>,
    val notification: Notification? = null
) {
    class Notification(val title: String?, val body: String?, val channelId: String?)
}
