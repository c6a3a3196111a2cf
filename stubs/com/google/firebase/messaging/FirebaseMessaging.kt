// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (com.google.firebase:firebase-messaging),
// which no registry here serves: the auto-init setting and the token sync it guards. There is no FCM
// backend here, so no token sync is started.
package com.google.firebase.messaging

import com.google.firebase.FirebaseApp

class FirebaseMessaging private constructor(val firebaseApp: FirebaseApp) {
    /**
     * Firebase's AutoInit answers isEnabled and setEnabled; this one only holds the setting.
     */
    val autoInit = AutoInit()

    /** Whether the app lets FCM start by itself: the explicit setting, else the data collection default. */
    inner class AutoInit {
        /** The explicit setting; null when the app never set one. */
        var autoInitEnabled: Boolean? = null

        /** Firebase loads the stored and the manifest's setting here; this host has neither. */
        @Synchronized
        fun initialize() {}
    }

    /** FCM would fetch a registration token here when none is stored; this host has no FCM backend. */
    fun startSyncIfNecessary() {}

    companion object {
        private val shared by lazy { FirebaseMessaging(FirebaseApp.getInstance()) }

        @JvmStatic
        fun getInstance(): FirebaseMessaging = shared
    }
}
