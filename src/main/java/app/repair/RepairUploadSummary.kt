/*
 * Gathers pre-repair upload outcomes and converts them into counts of data at risk.
 */
package app.repair

import app.sync.OpenBook
import app.sync.ReadingLogsUploadResult
import app.sync.SyncUploadResult

internal data class RepairUploadSummary(
    val sync: SyncUploadResult,
    val openBook: OpenBook,
    val readingLogs: ReadingLogsUploadResult,
) {
    /**
     * On failed sync, 3 queued logs plus 2 bookmarks report 5 lost reading logs, while success
     * reports zero.
     */
    fun buildSummary(): RepairUploadLoss = RepairUploadLoss(
        lostFootprints = if (sync.success) 0 else sync.footprintCount,
        lostReadingLogs = if (sync.success) 0 else sync.queuedLogCount + sync.bookmarkCount,
        pendingOpenBookEvents = openBook.pendingEvents,
    )
}
