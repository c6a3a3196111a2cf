/*
 * A single-method interface, so a lambda can serve as a handler.
 */
package app.breadcrumbs

/** Receives breadcrumbs: short texts of what happened before a crash. */
fun interface EventHandler {
    fun handleBreadcrumb(breadcrumb: String)
}
