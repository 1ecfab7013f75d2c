/*
 * Coroutine body that waits two seconds and then clears the flag when it is true; a false flag
 * returns at once.
 */
package app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class ResetFlagCoroutine(private val state: MutableState<Boolean>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (state.value) {
            delay(2000L)
            state.value = false
        }
    }
}
