/*
 * Pairs a waiting handler with a provider slot that starts as EMPTY.
 */
package app.ui

import app.deferred.Deferred
import app.inject.ValueProvider

/** A value provided once ([state]), and the handler waiting for it until then ([pending]). */
class Holder(@JvmField var pending: Deferred.Handler?) {
    /**
     * The field is volatile so that a state set on one thread is visible to the others without a
     * lock.
     */
    @Volatile
    @JvmField
    var state: ValueProvider = EMPTY

    companion object {
        /** The state before a value is provided. */
        @JvmField
        val EMPTY = ValueProvider { null }
    }
}
