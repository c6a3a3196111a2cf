/*
 * Groups the Inner marker type with Runner, which exposes the outer completion source as a plain
 * field.
 */
package app.tasks

import com.google.android.gms.tasks.TaskCompletionSource

/** Work run for a task that is completed from outside. */
object TaskWrapper {
    interface Inner

    /** Completes [outer] with the outcome of the work it runs. */
    class Runner(@JvmField val outer: TaskCompletionSource<Any?>) : Inner
}
