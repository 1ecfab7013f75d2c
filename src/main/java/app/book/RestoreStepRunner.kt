package app.book

import app.repair.RepairManager
import app.repair.RepairTrigger

class RestoreStepRunner(
    private val trigger: RepairTrigger
) {
    /**
     * Forwards the trigger fixed at construction; each invocation starts a new repair run.
     */
    suspend operator fun invoke(manager: RepairManager) = manager.runRepair(trigger)
}
