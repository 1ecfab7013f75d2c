/*
 * Queues a bring-into-view request on the owner's shared requester and suspends until that request
 * is resumed or cancelled. The child rectangle comes from a ChildRectProvider, and the function
 * returns at once when that rectangle is null or the requester's isAttached check passes against
 * its last rect. Otherwise a cancellation callback is registered, the entry is placed in the
 * request list in nesting order, and an update is scheduled.
 */
package app.viewport

import app.effects.IndexedCallback
import app.geometry.Rect
import app.layout.LayoutCoordinates
import app.scroll.BringIntoViewRequester
import app.scroll.RequestEntry
import app.scroll.RequestList
import java.util.concurrent.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun BringIntoViewCoroutine(bringIntoViewOwner: BringIntoViewOwner, localRect: LayoutCoordinates, rectBlock: () -> Rect?) {
    val requester: BringIntoViewRequester = bringIntoViewOwner.requester
    val rectProvider = ChildRectProvider(bringIntoViewOwner, localRect, rectBlock)
    val rect0: Rect?
    rect0 = rectProvider.invoke()
    if (rect0 == null || requester.isAttached(rect0, requester.lastRect)) {
        return
    }
    suspendCancellableCoroutine<Unit> { co ->
        val entry: RequestEntry = RequestEntry(rectProvider, co)
        val requests: RequestList = requester.requests
        // The rect is read again inside the block; if it is now null, the coroutine resumes
        // immediately without being queued.
        val rect2: Rect? = rectProvider.invoke()
        if (rect2 == null) {
            co.resumeWith(Result.success(Unit))
        } else {
            co.invokeOnCancellation(IndexedCallback(3, requests, entry))

            // Insert behind the newest request whose bounds contain this one,
            // cancelling requests that do not overlap with it.
            val vector = requests.vector
            var added = false
            // Walks from newest to oldest. For example, with a queue [A, B] where B contains the
            // new rect, the entry is inserted at index 2, just after B.
            for (index in vector.size - 1 downTo 0) {
                val rect1: Rect? = (vector.content[index] as RequestEntry).block.invoke()
                if (rect1 != null) {
                    val rect: Rect = rect2.intersect(rect1)
                    // The intersection equals rect2 only when rect1 fully contains the new rect.
                    if (rect == rect2) {
                        vector.add(index + 1, entry)
                        added = true
                        break
                    }
                    // When rect1 is not inside the new rect, every entry from the end down to this
                    // index is cancelled, and the scan then continues.
                    if (rect != rect1) {
                        val exception: CancellationException = CancellationException("bringIntoView call interrupted by a newer, non-overlapping call")
                        var i = vector.size - 1
                        if (index <= i) {
                            while (true) {
                                (vector.content[i] as RequestEntry).continuation.cancel(exception)
                                if (i == index) {
                                    break
                                }
                                i--
                            }
                        }
                    }
                }
            }
            // If no queued rect contains it, the entry becomes the outermost request at the front.
            if (!added) {
                vector.add(0, entry)
            }
            // Avoids scheduling a second update while one is already pending.
            if (!requester.isDirty) {
                requester.scheduleUpdate()
            }
        }
    }
}
