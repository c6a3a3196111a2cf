// Stand-in for Firebase Cloud Messaging's RemoteMessage (firebase-messaging): a message read from
// the extras FCM delivers it with (data pairs, and a notification from the gcm.n.* keys).
package com.google.firebase.messaging

import android.os.Bundle

class RemoteMessage(private val bundle: Bundle) {

    /** The data payload: every extra that is not one of FCM's own keys. */
    val data: Map<String, String>
        get() = bundle.keySet()
            .filterNot { it.startsWith("google.") || it.startsWith("gcm.") || it in RESERVED }
            .associateWith { bundle.getString(it) ?: "" }

    /**
     * Any gcm.n.* key makes a notification here; Firebase requires gcm.n.e to be 1.
     */
    val notification: Notification?
        get() = if (bundle.keySet().any { it.startsWith("gcm.n.") || it.startsWith("gcm.notification.") })
            Notification(bundle) else null

    class Notification internal constructor(bundle: Bundle) {
        val title: String? = bundle.getString("gcm.n.title") ?: bundle.getString("gcm.notification.title")
        val body: String? = bundle.getString("gcm.n.body") ?: bundle.getString("gcm.notification.body")
    }

    private companion object {
        val RESERVED = setOf("from", "message_type", "collapse_key")
    }
}
