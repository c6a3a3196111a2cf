/*
 * Starts with an InactiveEventSource and a no-op logger, and marks both @Volatile so that a
 * replacement written on one thread is seen by readers on any other, while pendingHandlers is a
 * plain ArrayList that collects early registrations.
 */
package app.analytics

import android.os.Bundle
import app.breadcrumbs.EventHandler
import app.breadcrumbs.EventSource
import app.breadcrumbs.InactiveEventSource

/**
 * Stands for analytics until it is available: breadcrumb handlers registered before that are kept
 * in [pendingHandlers], and events logged before that are dropped.
 */
class DeferredProxy {
    @Volatile
    var source: EventSource = InactiveEventSource()

    val pendingHandlers = ArrayList<EventHandler>()

    @Volatile
    var eventLogger: EventLogger = EventLogger { }

    /** Logs an app-exception event with [params] to analytics. */
    fun interface EventLogger {
        fun logEvent(params: Bundle?)
    }
}
