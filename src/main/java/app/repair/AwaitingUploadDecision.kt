/*
 * Repair decision variant that carries a RepairUploadLoss value.
 */
package app.repair

data class AwaitingUploadDecision(val loss: RepairUploadLoss) : RepairDecision()
