package app.book

import app.repair.RepairManager

class StateRequestRunner {
    /**
     * Returns whatever isRepairInProgress returns, in the (RepairManager) call shape that other
     * runners use.
     */
    suspend operator fun invoke(manager: RepairManager) = manager.isRepairInProgress()
}
