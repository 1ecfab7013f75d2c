package app.binding

import android.content.Context
import app.util4.AppUtilsKt

class ContextLoadLambda(
    val context: Context,
    val key: String,
    completion: T5.f_2?
) : V5.i_2(2, completion), d6.p_2 {
    var label = 0
    var stateHolder: Any? = null

    override fun create(value: Any?, completion: T5.f_2?): T5.f_2 {
        val cont = ContextLoadLambda(context, key, completion)
        cont.stateHolder = value
        return cont
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1 as U.h0_2, p2 as T5.f_2?) as ContextLoadLambda)
            .invokeSuspend(Unit)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val coroutine_suspended = U5.a_2.COROUTINE_SUSPENDED
        var value = result
        val state: U.h0_2
        when (label) {
            0 -> {
                a.a_2.R(result)
                state = stateHolder as U.h0_2
                // Loading is published before the load starts, so readers see it while the bitmap
                // is fetched.
                state.value = ImageState.Loading
                // The state is kept in a field so the resumed branch 1 can find it again.
                stateHolder = state
                label = 1
                // The label is already 1, so a suspended load resumes with its result in branch 1.
                val loaded = AppUtilsKt.loadCoverBitmap(context, key, this)
                if (loaded === coroutine_suspended) return coroutine_suspended
                value = loaded
            }
            1 -> {
                state = stateHolder as U.h0_2
                a.a_2.R(result)
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // Both paths end here, and the state receives whatever the load returned.
        state.value = value
        return Unit
    }
}
