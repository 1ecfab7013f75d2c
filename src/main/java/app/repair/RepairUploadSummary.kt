/*
 * Gathers pre-repair upload outcomes and converts them into counts of data at risk.
 */
package app.repair

import app.sync.OpenBook
import app.sync.ReadingLogsUploadResult
import app.sync.SyncUploadResult

data class RepairUploadSummary(
    val sync: SyncUploadResult,
    val openBook: OpenBook,
    val readingLogs: ReadingLogsUploadResult,
) {
    /**
     * On failed sync, 3 queued logs plus 2 bookmarks report 5 lost reading logs, while success
     * reports zero.
     */
    fun buildSummary(): RepairUploadLoss = RepairUploadLoss(
        if (sync.success) 0 else sync.footprintCount,
        if (sync.success) 0 else sync.queuedLogCount + sync.bookmarkCount,
        openBook.failedCount,
    )

    /** What is still unsent: sync items, reading logs the server did not accept, failed open-book events. */
    fun pendingCounts(): PendingCounts = PendingCounts(
        syncItems = if (sync.success) 0 else sync.queuedLogCount + sync.footprintCount + sync.bookmarkCount,
        readingLogs = if (readingLogs.success) 0 else maxOf(readingLogs.sentCount - readingLogs.acceptedCount, 0),
        openBooks = openBook.failedCount,
    )
}
