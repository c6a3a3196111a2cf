/*
 * Pairs a store with a single-method dispatcher that receives each item together with an attempt
 * number.
 */
package app.callbacks

import app.callbacks2.EventStore

/** Hands the event contexts of [store] to [dispatcher] to be uploaded. */
class EventQueue(val store: EventStore, val dispatcher: Dispatcher) {
    fun interface Dispatcher {
        fun dispatch(item: Any?, attempt: Int)
    }
}
