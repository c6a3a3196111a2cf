/*
 * Holds the callback type for guarded work; ResultSource returns an untyped result.
 */
package app.sync

/** Runs work on stored data so that no other such work runs at the same time. */
interface SyncGuard {
    /** The work, giving its result. */
    fun interface ResultSource {
        fun call(): Any?
    }
}
