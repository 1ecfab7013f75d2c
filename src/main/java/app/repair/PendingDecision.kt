/*
 * Ties an upload summary to the account id it belongs to.
 */
package app.repair

internal data class PendingDecision(
    val accountId: String,
    val summary: RepairUploadSummary,
)
