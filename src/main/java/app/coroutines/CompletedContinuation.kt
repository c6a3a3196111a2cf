/*
 * Every member fails: reading context or resuming throws IllegalStateException with the same text
 * that toString returns, so a second resume of a finished coroutine is caught at once.
 */
package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/** Stands where an intercepted continuation was released: the coroutine is over. */
object CompletedContinuation : Continuation<Any?> {
    override val context: CoroutineContext
        get() = error("This continuation is already complete")

    override fun resumeWith(result: Result<Any?>) {
        error("This continuation is already complete")
    }

    override fun toString(): String = "This continuation is already complete"
}
