/*
 * Installs horizontal drag handling on a pointer input scope. It wires a drag callback and a
 * drag-end callback, and both share the same spacing and the same MutableFloatState.
 */
package app.ui

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope

class SettingsFlowCoroutine(
    val spacing: Float,
    val colors: MutableFloatState,
) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(scope: PointerInputScope) {
        val dragEnd = ToggleFloatAction(spacing, colors) as () -> Unit
        val drag = SliderDragLambda(spacing, colors) as (PointerInputChange, Float) -> Unit
        // detectHorizontalDragGestures keeps suspending and handles one drag after another until
        // the scope is cancelled. onDragEnd runs when the pointer lifts, not when a drag is
        // cancelled.
        scope.detectHorizontalDragGestures(onDragEnd = dragEnd, onHorizontalDrag = drag)
    }
}
