package app.ui

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

class MainDispatchLoop {

    // Keeps awaiting pointer events in the main pass, forever.
    suspend operator fun AwaitPointerEventScope.invoke() {
        // Never returns by itself; it ends only when the enclosing coroutine is cancelled.
        while (true) {
            awaitPointerEvent(PointerEventPass.Main)
        }
    }
}
