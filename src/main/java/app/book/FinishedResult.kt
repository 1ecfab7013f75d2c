package app.book

import app.repair.RepairResult
import app.repair.RepairSummary

/**
 * A RunState whose data-class equality compares both result and summary.
 */
data class Finished(
    val result: RepairResult,
    val summary: RepairSummary
) : RunState()
