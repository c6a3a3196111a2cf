// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging): a service
// that hands a delivered message to onMessageReceived and a new token to onNewToken, from the
// intents FCM delivers them with.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {

    open fun onMessageReceived(message: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Runs on the calling thread; Firebase hands the intent to a background executor.
        when (intent?.action) {
            "com.google.android.c2dm.intent.RECEIVE" -> onMessageReceived(RemoteMessage(intent.extras ?: Bundle()))
            "com.google.firebase.messaging.NEW_TOKEN" -> intent.getStringExtra("token")?.let { onNewToken(it) }
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }
}
