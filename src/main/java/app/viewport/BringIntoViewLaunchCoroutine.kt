/*
 * Starts two sibling coroutines in the receiver scope: one queues the bring-into-view request and
 * the other performs the scroll request. Only the second Job is returned, so cancelling it leaves
 * the first running.
 */
package app.viewport

import app.effects.ScrollRequest
import app.geometry.Rect
import app.layout.LayoutCoordinates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.BringIntoViewLaunchCoroutine(bringIntoViewOwner: BringIntoViewOwner, localRect: LayoutCoordinates, rectBlock: () -> Rect?, scrollRequest: ScrollRequest): Job {
    val coroutineScope: CoroutineScope = this
    coroutineScope.launch { BringIntoViewCoroutine(bringIntoViewOwner, localRect, rectBlock) }
    return coroutineScope.launch { ScrollRequestCoroutine(bringIntoViewOwner, scrollRequest) }
}
