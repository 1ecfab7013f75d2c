/*
 * Fixes arity at 2 for two-argument lambdas; toString uses Reflection rendering only when there is
 * no completion.
 */
package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

abstract class BinaryLambda(completion: Continuation<Any?>?): LambdaBase(completion), FunctionBase<Any> {
	final override val arity = 2

	final override fun toString(): String = if (completion == null) {
		Reflection.renderLambdaToString(this)
	} else {
		super.toString();
	}
}
