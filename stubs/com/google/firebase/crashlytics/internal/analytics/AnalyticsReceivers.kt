// Stand-ins for Firebase Crashlytics' internal analytics wiring (firebase-crashlytics): the
// listener that Crashlytics registers with Firebase Analytics, the receivers it hands events to
// (breadcrumbs; Crashlytics' own events) and the loggers that send Crashlytics events.
package com.google.firebase.crashlytics.internal.analytics

import android.os.Bundle
import app.analytics.DeferredProxy
import app.breadcrumbs.EventHandler
import app.breadcrumbs.EventSource
import com.google.firebase.analytics.connector.AnalyticsConnector
import org.json.JSONObject
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Receives the analytics events that the listener hands on. */
interface AnalyticsEventReceiver {
    fun onEvent(name: String, params: Bundle)
}

/** Hears of logged analytics events: Crashlytics' own go to one receiver, all others to the other. */
class CrashlyticsAnalyticsListener : AnalyticsConnector.AnalyticsConnectorListener {
    var crashlyticsOriginEventReceiver: AnalyticsEventReceiver? = null
    var breadcrumbEventReceiver: AnalyticsEventReceiver? = null

    override fun onMessageTriggered(id: Int, extras: Bundle?) {
        val name = extras?.getString("name") ?: return
        val params = extras.getBundle("params") ?: Bundle()
        val receiver = if ("clx" == params.getString("_o")) crashlyticsOriginEventReceiver else breadcrumbEventReceiver
        receiver?.onEvent(name, params)
    }
}

/** Turns each analytics event into a breadcrumb for the registered handlers. */
class BreadcrumbAnalyticsEventReceiver : AnalyticsEventReceiver, EventSource {
    private val handlers = ArrayList<EventHandler>()

    /**
     * Handlers accumulate; Firebase keeps one breadcrumb handler, each registration replacing it.
     */
    override fun register(handler: EventHandler) {
        synchronized(handlers) { handlers.add(handler) }
    }

    override fun onEvent(name: String, params: Bundle) {
        val parameters = JSONObject()
        // A JSONException propagates here; Firebase catches it and only logs a warning.
        for (key in params.keySet()) parameters.put(key, params.get(key))
        val breadcrumb = "\$A\$:" + JSONObject().put("name", name).put("parameters", parameters)
        synchronized(handlers) { handlers.toList() }.forEach { it.handleBreadcrumb(breadcrumb) }
    }
}

/** Logs Crashlytics' events to analytics under the Crashlytics origin "clx". */
class CrashlyticsOriginAnalyticsEventLogger(private val connector: AnalyticsConnector) : DeferredProxy.EventLogger {
    override fun logEvent(params: Bundle?) {
        connector.logEvent("clx", "_ae", params)
    }
}

/** Logs through [logger] and waits, at most 500 units of [timeUnit], until analytics reports the event back. */
class BlockingAnalyticsEventLogger(
    private val logger: DeferredProxy.EventLogger,
    private val timeUnit: TimeUnit,
) : DeferredProxy.EventLogger, AnalyticsEventReceiver {
    private var latch: CountDownLatch? = null

    override fun logEvent(params: Bundle?) {
        synchronized(this) {
            val waiting = CountDownLatch(1)
            latch = waiting
            logger.logEvent(params)
            // An interrupt propagates and leaves latch set; Firebase catches it, logs an error and
            // clears the latch.
            waiting.await(500, timeUnit)
            latch = null
        }
    }

    override fun onEvent(name: String, params: Bundle) {
        if (name == "_ae") latch?.countDown()
    }
}
