/*
 * Coroutine body written as a state machine that makes one call with a ReaderScope receiver and a
 * CallbackFunction(18) callback, then finishes with Unit. invoke builds a fresh instance through
 * create and starts it.
 */
package app.binding

import app.init.CallbackFunction
import app.util4.ReaderScope
import C.a1_2

class LoginSuspendLambda(arity: Int, completion: T5.f_2?) : V5.i_2(arity, completion), d6.p_2 {
    var label: Int = 0

    var receiver: Any? = null

    public override fun create(value: Any?, completion: T5.f_2?): T5.f_2 {
        val lambda = LoginSuspendLambda(2, completion)
        lambda.receiver = value
        return lambda
    }

    public override fun invoke(scope: Any?, completion: Any?): Any? {
        return (create(scope as ReaderScope, completion as T5.f_2?) as LoginSuspendLambda).invokeSuspend(Unit)
    }

    public override fun invokeSuspend(result: Any?): Any? {
        val suspended = U5.a_2.COROUTINE_SUSPENDED
        // label is set to 1 before the call, so a later resumption skips to case 1 and returns
        // Unit; any other label throws.
        when (label) {
            0 -> {
                a.a_2.R(result)
                val scope = receiver as ReaderScope
                val callback = CallbackFunction(18)
                label = 1
                // When the call suspends, the suspended marker is returned so the caller waits.
                if (a1_2.d(scope, null, callback, this, 7) === suspended) {
                    return suspended
                }
            }
            1 -> {
                a.a_2.R(result)
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }
}
