/*
 * Declares only the Handler callback; a lambda taking a ValueProvider can serve as one.
 */
package app.deferred

import app.inject.ValueProvider

/** A value that becomes available later. */
interface Deferred {
    /** Called with the value's provider once it is available. */
    fun interface Handler {
        fun handle(provider: ValueProvider)
    }
}
