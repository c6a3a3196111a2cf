// Stand-in for Firebase Crashlytics' internal Logger (firebase-crashlytics): its log lines under
// the tag FirebaseCrashlytics, each written when that tag is loggable at the line's level.
package com.google.firebase.crashlytics.internal

import android.util.Log

class Logger(private val tag: String) {

    fun d(text: String) {
        if (Log.isLoggable(tag, Log.DEBUG)) Log.d(tag, text, null)
    }

    /**
     * Firebase writes warnings even when isLoggable is false.
     */
    fun w(text: String, throwable: Throwable?) {
        if (Log.isLoggable(tag, Log.WARN)) Log.w(tag, text, throwable)
    }

    companion object {
        private val DEFAULT_LOGGER = Logger("FirebaseCrashlytics")

        @JvmStatic
        fun getLogger() = DEFAULT_LOGGER
    }
}
