/*
 * Each instance is one suspended function frame linked to its caller through completion, and
 * resumeWith drives the frames upward until one suspends or a continuation that is not a
 * ContinuationBase receives the final result.
 */
package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * Base of the compiled continuations. [resumeWith] runs [invokeSuspend]; once that returns a value
 * instead of suspending, the value resumes [completion]. A chain of these is walked in a loop, not
 * by recursion, so a long chain does not grow the stack.
 */
abstract class ContinuationBase(val completion: Continuation<Any?>?) : Continuation<Any?> {

    final override fun resumeWith(result: Result<Any?>) {
        var current = this
        var param = result
        while (true) {
            // A frame without a completion cannot be resumed; the !! throws.
            val completion = current.completion!!
            val outcome: Result<Any?> = try {
                val value = current.invokeSuspend(param)
                // A suspension ends the loop, and a later resume re-enters at this frame.
                if (value === COROUTINE_SUSPENDED) return
                Result.success(value)
            } catch (exception: Throwable) {
                // A thrown exception becomes a failure result handed to the caller's frame instead
                // of escaping the loop.
                Result.failure(exception)
            }
            current.releaseIntercepted()
            // Example: A's completion is B and B's is a plain continuation C; A returns 5, B runs
            // with success(5) and returns 6, then C.resumeWith(success(6)) ends the loop.
            if (completion is ContinuationBase) {
                current = completion
                param = outcome
            } else {
                completion.resumeWith(outcome)
                return
            }
        }
    }

    /** Runs the body up to its next suspension; returns COROUTINE_SUSPENDED or the final value. */
    protected abstract fun invokeSuspend(result: Result<Any?>): Any?

    /** Called once this continuation is done, to hand back what its interception took. */
    protected open fun releaseIntercepted() {}

    open fun create(completion: Continuation<*>): Continuation<Unit> =
        throw UnsupportedOperationException("create(Continuation) has not been overridden")

    open fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        throw UnsupportedOperationException("create(Any?;Continuation) has not been overridden")

    override fun toString(): String = "Continuation at ${javaClass.name}"
}
