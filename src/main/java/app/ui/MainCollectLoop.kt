/*
 * Awaits pointer events in the Main pass in an endless loop and returns only when cancelled.
 */
package app.ui

import androidx.compose.ui.input.pointer.PointerInputScope

class MainCollectLoop {

    suspend operator fun invoke(scope: PointerInputScope) {
        scope.awaitPointerEventScope {
            with(MainDispatchLoop()) { invoke() }
        }
    }
}
