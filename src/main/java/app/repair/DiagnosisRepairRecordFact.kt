package app.repair

/** 上一轮修复记录。 */
data class DiagnosisRepairRecordFact(
    val atSeconds: Long,
    val trigger: RepairTrigger,
    val outcome: RepairStatus,
    val authRefreshFailed: Boolean,
    val abandonedUploadCount: Int,
)
