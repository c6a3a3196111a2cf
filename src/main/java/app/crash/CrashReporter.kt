/*
 * The private constructor leaves the eagerly built instance behind getInstance as the only one,
 * and report logs the throwable with its stack trace at error level.
 */
package app.crash

import android.util.Log

/** Records the app's non-fatal errors (a failed product load or purchase) in the log. */
class CrashReporter private constructor() {

    fun report(error: Throwable) {
        Log.e("CrashReporter", "Non-fatal error", error)
    }

    companion object {
        private val instance = CrashReporter()

        @JvmStatic
        fun getInstance() = instance
    }
}
