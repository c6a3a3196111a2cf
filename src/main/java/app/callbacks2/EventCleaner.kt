/*
 * A single cleanUp call whose untyped result the caller interprets.
 */
package app.callbacks2

/** Removes the stored events that are too old to upload. */
interface EventCleaner {
    fun cleanUp(): Any?
}
