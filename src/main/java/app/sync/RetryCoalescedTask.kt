/*
 * Drains due OpenBook events under a TaskGate slot, repeating while drainRequested keeps being
 * set. The first pass uses the given key as its trigger and later passes use coalesced_retry.
 */
package app.sync

import app.repair.AcquireRequest
import app.repair.TaskGate

class RetryCoalescedTask(
    private val owner: OpenBookSyncManager,
    private val key: String,
) {
    suspend operator fun invoke() {
        val slot = TaskGate.getInstance().tryAcquire(AcquireRequest.OPEN_BOOK_RETRY)
        // Without a slot, the pending drain request is dropped and enqueueing is cleared.
        if (slot == null) {
            owner.drainRequested.set(false)
            owner.enqueueing.set(false)
            return
        }
        try {
            var nextTrigger = key
            while (owner.drainRequested.getAndSet(false)) {
                OpenBookSyncManager.processDueEvents(owner, nextTrigger)
                nextTrigger = "coalesced_retry"
            }
        } finally {
            slot.release()
            owner.enqueueing.set(false)
            // A drain requested after the loop ended starts a new run.
            if (owner.drainRequested.get()) {
                owner.requestSync("coalesced_retry")
            }
        }
    }
}
