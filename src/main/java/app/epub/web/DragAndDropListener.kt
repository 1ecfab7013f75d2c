/*
 * Routes platform drag events for a view to a drag source, turning each action code into a call on
 * it. Every event is wrapped once. Only the drag-start and drop actions can return true, which
 * tells the platform that the view wants the drag or consumed the drop.
 */
package app.epub.web

import android.view.DragEvent
import android.view.View
import androidx.compose.ui.platform.`DragAndDropModifierOnDragListener$modifier$1`
import androidx.room.L_2
import app.callbacks.DragTraversal
import app.collections.DropTargetIterator
import app.collections.DropTargetSet
import app.dragdrop.DragDropManager
import app.dragdrop.DragExit
import app.dragdrop.DragSource
import app.events.DragEventWrapper
import app.node.TraversalResult
import kotlin.jvm.internal.Ref

class DragAndDropListener(owner: DragStartHandler) : View.OnDragListener, DragDropManager {
    val dragSource = DragSource()
    val dropTargets = DropTargetSet(0)
    val modifierListener = `DragAndDropModifierOnDragListener$modifier$1`(this)

    override fun onDrag(view: View, event: DragEvent): Boolean {
        val wrapper = DragEventWrapper(event, 24)
        when (event.action) {
            // On drag start (action 1), DragTraversal runs on dragSource with the found flag; if
            // that call returns ContinueTraversal, the same action is handed to L_2.I. Every entry
            // in dropTargets gets onStarted before the flag's value is returned.
            1 -> {
                val found = Ref.BooleanRef()
                val action = DragTraversal(wrapper, dragSource, found)
                if (action.invoke(dragSource) == TraversalResult.ContinueTraversal) {
                    L_2.I(dragSource, action)
                }
                val accepted = found.element
                val iterator = DropTargetIterator(dropTargets)
                while (iterator.hasNext()) {
                    (iterator.next() as DragSource).onStarted(wrapper)
                }
                return accepted
            }
            2 -> {
                dragSource.onMoved(wrapper)
                return false
            }
            3 -> return dragSource.onDrop(wrapper)
            // On drag end (action 4), a DragExit action takes the same path as the start
            // traversal, and its result is ignored.
            4 -> {
                val action = DragExit(wrapper, 0)
                if (action.invoke(dragSource) == TraversalResult.ContinueTraversal) {
                    L_2.I(dragSource, action)
                }
                return false
            }
            5 -> {
                dragSource.onEntered(wrapper)
                return false
            }
            6 -> {
                dragSource.onExited(wrapper)
                return false
            }
        }
        return false
    }
}
