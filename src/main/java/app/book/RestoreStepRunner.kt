/*
 * Adapts a RepairTrigger into the RepairManager action shape that RepairRunner runs, starting a
 * diagnosis.
 */
package app.book

import app.repair.RepairManager
import app.repair.RepairRunResult
import app.repair.RepairTrigger

class RestoreStepRunner(
    private val trigger: RepairTrigger
) : suspend (RepairManager) -> RepairRunResult {
    override suspend operator fun invoke(manager: RepairManager) = manager.startDiagnosis(trigger)
}
