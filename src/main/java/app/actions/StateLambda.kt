package app.actions

import androidx.compose.runtime.MutableState

/** A tap that flips a Boolean state (kind 6: the "copied" mark of the support mailbox). */
class StateLambda(val state: MutableState<Boolean>, val kind: Int) : () -> Unit {
    override fun invoke() {
        state.value = !state.value
    }
}
