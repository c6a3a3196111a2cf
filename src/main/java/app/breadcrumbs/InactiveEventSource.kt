/*
 * register discards the handler without keeping any reference to it.
 */
package app.breadcrumbs

/** A source that has no breadcrumbs: a handler registered with it never hears from it. */
class InactiveEventSource : EventSource {
    override fun register(handler: EventHandler) {}
}
