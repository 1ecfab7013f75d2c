package app.repair

/**
 * Only authRefreshSucceeded may be null. StoredSession rejects every other missing field.
 */
data class RepairSession(
    val accountId: String,
    val trigger: RepairTrigger,
    val stage: RepairStage,
    val startedAt: Long,
    val authRefreshSucceeded: Boolean?,
    val abandonedUploadCount: Int,
    val clearedItems: Set<RepairAction>,
)
