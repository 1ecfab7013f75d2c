package app.book

import app.repair.RepairManager
import app.repair.RepairRunResult

class StateRequestRunner : suspend (RepairManager) -> RepairRunResult {
    /**
     * The "仍要修復" of the unsent-data dialog: runs the repair on the pending decision, in the
     * (RepairManager) call shape that other runners use.
     */
    override suspend operator fun invoke(manager: RepairManager) = manager.executePendingDecision()
}
