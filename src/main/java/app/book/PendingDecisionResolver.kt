package app.book

import app.repair.RepairRejectReason
import app.repair.RepairRejected
import app.repair.RepairFinished
import app.repair.RepairManager
import app.repair.RepairRunResult

/**
 * The "稍後再試" of the unsent-data decision: takes the pending upload decision under the lock and
 * ends the run without clearing anything (recorded as not cleared), only if the same account is
 * still signed in.
 */
class PendingDecisionResolver : suspend (RepairManager) -> RepairRunResult {
    override suspend operator fun invoke(manager: RepairManager): RepairRunResult {
        // Reading and clearing under the lock lets only one concurrent call take the decision; any
        // other call sees null.
        val pending = synchronized(manager.monitor) {
            val decision = manager.pendingDecision
            manager.pendingDecision = null
            decision
        }
        if (pending == null) {
            return RepairRejected(RepairRejectReason.NO_PENDING_DECISION)
        }
        // The decision is already consumed, so on an account mismatch it is dropped rather than
        // restored, and a retry gets NO_PENDING_DECISION.
        val session = manager.store.loadSession()
        return if (session != null && session.accountId == pending.accountId) {
            RepairFinished(manager.buildResult(session, null, pending.summary))
        } else {
            RepairRejected(RepairRejectReason.NO_PENDING_DECISION)
        }
    }
}
