/*
 * Holds a coroutine continuation's context and the continuation its interceptor produced.
 * Releasing hands that wrapped continuation back to the context's interceptor and marks the slot
 * with CompletedContinuation.
 */
package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

abstract class ContinuationWrapper(
    completion: Continuation<Any?>?,
    private val storedContext: CoroutineContext?
) : ContinuationBase(completion) {
    @Transient
    var intercepted: Continuation<Any?>? = null

    override val context: CoroutineContext
        get() = storedContext!!

    constructor(completion: Continuation<Any?>?) : this(completion, completion?.context)

    public override fun releaseIntercepted() {
        val continuation = intercepted
        // The release is skipped when nothing was intercepted or when the interceptor returned
        // this object itself.
        if (continuation != null && continuation !== this) {
            context[ContinuationInterceptor]!!.releaseInterceptedContinuation(continuation)
        }
        intercepted = CompletedContinuation
    }
}
