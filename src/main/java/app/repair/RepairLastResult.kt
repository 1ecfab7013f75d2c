/*
 * Records one repair run's account, finish time, trigger, outcome, auth refresh and abandoned
 * uploads.
 */
package app.repair

data class RepairLastResult(
    val accountId: String,
    val finishedAt: Long,
    val trigger: RepairTrigger,
    val result: RepairResult,
    val authRefreshSucceeded: Boolean,
    val abandonedUploadCount: Int,
)
