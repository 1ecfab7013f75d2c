/*
 * Bundles a finished repair's record with its optional abort reason, upload, refetch and cleanup
 * results.
 */
package app.repair

data class RepairCompletion(
    val record: RepairLastResult,
    val abortReason: AbortReason?,
    val upload: RepairUploadSummary?,
    val clearedItems: Set<RepairAction>,
    val refetch: RefetchResult?,
    val cleanup: RepairCleanupSummary?,
)
