/*
 * Describes one account's ongoing repair: its trigger, stage, start time, auth refresh outcome and
 * cleared actions. toDto turns it into the StoredSession shape that RepairSessionStore writes as
 * JSON.
 */
package app.repair

data class RepairSession(
    val accountId: String,
    val trigger: RepairTrigger,
    val stage: RepairStage,
    val startedAt: Long,
    val authRefreshSucceeded: Boolean?,
    val abandonedUploadCount: Int,
    val clearedItems: Set<RepairAction>,
)

/** The record saved under repair_session_v1: enums as their rawValue. */
fun RepairSession.toDto(): StoredSession = StoredSession(
    accountId, trigger.rawValue, stage.rawValue, startedAt, authRefreshSucceeded, abandonedUploadCount,
    clearedItems.map { it.rawValue },
)
