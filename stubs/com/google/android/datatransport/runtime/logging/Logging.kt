// Stand-in for Google's datatransport Logging (com.google.android.datatransport:transport-runtime):
// log lines under "TRuntime." and the caller's tag, each written when that tag is loggable.
package com.google.android.datatransport.runtime.logging

import android.util.Log

object Logging {
    @JvmStatic
    fun getTag(tag: String): String = ("TRuntime.$tag").take(23)

    @JvmStatic
    fun d(tag: String, message: String, arg: Any?) {
        val fullTag = getTag(tag)
        if (Log.isLoggable(fullTag, Log.DEBUG)) Log.d(fullTag, String.format(message, arg))
    }

    @JvmStatic
    fun e(tag: String, message: String, e: Throwable) {
        val fullTag = getTag(tag)
        if (Log.isLoggable(fullTag, Log.ERROR)) Log.e(fullTag, message, e)
    }
}
