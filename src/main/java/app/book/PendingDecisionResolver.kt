package app.book

import app.repair.BlockReason
import app.repair.BlockedOutcome
import app.repair.FinishedOutcome
import app.repair.RepairManager
import app.repair.RepairOutcome

/**
 * Takes the pending upload decision under the lock and finishes the repair
 * only if the same account is still signed in.
 */
class PendingDecisionResolver {
    suspend operator fun invoke(manager: RepairManager): RepairOutcome {
        // Reading and clearing under the lock lets only one concurrent call take the decision; any
        // other call sees null.
        val pending = synchronized(manager.lock) {
            val decision = manager.pendingDecision
            manager.pendingDecision = null
            decision
        }
        if (pending == null) {
            return BlockedOutcome(BlockReason.NO_PENDING_DECISION)
        }
        // The decision is already consumed, so on an account mismatch it is dropped rather than
        // restored, and a retry gets NO_PENDING_DECISION.
        val session = manager.config.currentSession()
        return if (session != null && session.accountId == pending.accountId) {
            FinishedOutcome(manager.clearSessionData(session, null, pending.upload))
        } else {
            BlockedOutcome(BlockReason.NO_PENDING_DECISION)
        }
    }
}
