/*
 * Ties an upload summary to the account id it belongs to.
 */
package app.repair

private data class PendingDecision(
    val accountId: String,
    val upload: RepairUploadSummary,
)
