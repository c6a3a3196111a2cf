/*
 * Base for suspend lambdas that carries the lambda's arity. It prints as a lambda when it has no
 * completion and otherwise as a continuation.
 */
package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

abstract class LambdaContinuation(
    override val arity: Int,
    completion: Continuation<Any?>?
) : ContinuationWrapper(completion), FunctionBase<Any?> {

    override fun toString(): String =
        if (completion == null)
            Reflection.renderLambdaToString(this) // this is lambda or function expression
        else
            super.toString()  // this is continuation
}
