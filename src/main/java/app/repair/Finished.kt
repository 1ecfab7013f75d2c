package app.repair

/** 终态。 */
data class Finished(val completion: RepairCompletion) : RepairDecision()
