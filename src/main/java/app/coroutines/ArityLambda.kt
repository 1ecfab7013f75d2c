/*
 * Base for suspend lambdas with a caller-given arity; toString renders the lambda through
 * Reflection only when no completion is attached.
 */
package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

abstract class ArityLambda(override val arity: Int, completion: Continuation<Any?>?)
    : InterceptedContinuation(completion), FunctionBase<Any> {

    override fun toString(): String = if (completion == null) {
        Reflection.renderLambdaToString(this)
    } else {
        super.toString()
    }
}
