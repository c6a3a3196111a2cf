// Stand-in for Firebase Analytics' AnalyticsConnector (firebase-analytics, connector API): how the
// other Firebase SDKs log analytics events and hear of logged ones. An interface there as here.
package com.google.firebase.analytics.connector

import android.os.Bundle

/**
 * Only two calls; Firebase's interface also handles user and conditional user properties.
 */
interface AnalyticsConnector {
    /** Logs event [name] with [params] for [origin]. */
    fun logEvent(origin: String, name: String, params: Bundle?)

    /** Lets [listener] hear the events of [origin]; null when that origin has a listener already. */
    fun registerAnalyticsConnectorListener(origin: String, listener: AnalyticsConnectorListener): AnalyticsConnectorHandle?

    fun interface AnalyticsConnectorListener {
        fun onMessageTriggered(id: Int, extras: Bundle?)
    }

    /** Ends a registration. */
    fun interface AnalyticsConnectorHandle {
        fun unregister()
    }
}
