/*
 * Registration is the only operation; there is no way to unregister a handler.
 */
package app.breadcrumbs

/** Hands its breadcrumbs to the handlers registered with it. */
interface EventSource {
    fun register(handler: EventHandler)
}
