// Stand-in for Firebase Cloud Messaging's internal WakeLockHolder (firebase-messaging): the wake
// lock held while an intent delivered to the messaging service is handled. This host takes no wake
// lock, so completing an intent only marks it as no longer holding one.
package com.google.firebase.messaging

import android.content.Intent

object WakeLockHolder {
    private const val EXTRA_WAKEFUL_INTENT = "com.google.firebase.iid.WakeLockHolder.wakefulintent"

    /** Ends the wake lock of [intent]'s delivery once its handling is done. */
    @JvmStatic
    fun completeWakefulIntent(intent: Intent?) {
        // Marks any intent; Firebase changes only intents flagged wakeful.
        intent?.putExtra(EXTRA_WAKEFUL_INTENT, false)
    }
}
