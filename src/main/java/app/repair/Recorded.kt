/*
 * RepairStateSource variant that wraps a saved DiagnosisRepairRecordFact as its state.
 */
package app.repair

import app.util.RepairStateSource

data class Recorded(val record: DiagnosisRepairRecordFact) : RepairStateSource()
