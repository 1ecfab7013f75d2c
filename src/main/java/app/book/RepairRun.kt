/*
 * Runs one repair action on the manager and turns its result into what the repair overlay shows:
 * the report of a finished run, the decision on unsent data, or why the run was refused.
 * (book/RepairRunner does the same for the other repair screen's model, which stays out.)
 */
package app.book

import app.formatting.formatBytes
import app.repair.AbortReason
import app.repair.DecisionRequired
import app.repair.RepairCompletion
import app.repair.RepairCompletionReport
import app.repair.RepairConfirmation
import app.repair.RepairFinished
import app.repair.RepairManager
import app.repair.RepairRejectReason
import app.repair.RepairRejected
import app.repair.RepairReportRow
import app.repair.RepairResult
import app.repair.RepairRunResult
import app.repair.RepairUploadDecision
import app.repair.RepairUploadLossLine
import app.repair.ReportSeverity

suspend fun RepairManager.run(
    report: RepairConfirmation,
    action: suspend (RepairManager) -> RepairRunResult,
): CaptchaEventBase = when (val result = action(this)) {
    is RepairRejected -> Rejected(
        when (result.reason) {
            RepairRejectReason.NOT_SIGNED_IN -> "請先登入後再執行修復。"
            RepairRejectReason.READER_OPEN -> "請先關閉書籍後再執行修復。"
            RepairRejectReason.ALREADY_RUNNING -> "資料修復正在進行中，請稍後再試。"
            RepairRejectReason.NO_PENDING_DECISION -> "修復狀態已變更，請重新檢查後再試。"
        }
    )
    is DecisionRequired -> {
        val counts = result.counts
        val lines = arrayListOf(
            RepairUploadLossLine("閱讀進度與書籤", counts.syncItems),
            RepairUploadLossLine("閱讀時間紀錄", counts.readingLogs),
            RepairUploadLossLine("開書紀錄", counts.openBooks),
        ).filterTo(ArrayList()) { it.count > 0 }
        val total = counts.syncItems + counts.readingLogs + counts.openBooks
        AwaitingDecision(
            RepairUploadDecision(
                lossLines = lines,
                confirmMessage = "將遺失 $total 筆尚未上傳的資料，遺失後無法復原。",
            )
        )
    }
    is RepairFinished -> Finished(completionReport(result.completion))
    else -> Rejected("修復狀態已變更，請重新檢查後再試。")
}

/** Rows in a fixed order: authorization, upload, device data, refetch, space. */
internal fun completionReport(completion: RepairCompletion): RepairCompletionReport {
    val rows = ArrayList<RepairReportRow>()
    val record = completion.record
    val abort = completion.abortReason
    val cleared = completion.clearedItems.isNotEmpty()
    if (completion.upload != null || abort == AbortReason.AUTHENTICATION_REQUIRED) {
        val ok = record.authRefreshSucceeded && abort != AbortReason.AUTHENTICATION_REQUIRED
        rows += RepairReportRow("授權認證", if (ok) "已確認" else "未能確認", !ok)
    }
    if (completion.upload != null) {
        rows += if (record.abandonedUploadCount > 0) {
            RepairReportRow("上傳", "已放棄 ${record.abandonedUploadCount} 筆", true)
        } else {
            RepairReportRow("上傳", "已由伺服器確認", false)
        }
    }
    rows += RepairReportRow("裝置上的資料", if (cleared) "已清除，改以伺服器資料為準" else "未變更", false)
    val refetch = completion.refetch
    if (refetch != null) {
        fun fetched(ok: Boolean) = if (ok) "已重新取得" else "尚未取得，稍後自動重試"
        rows += RepairReportRow("閱讀進度與書籤", fetched(refetch.progressFetched), !refetch.progressFetched)
        rows += RepairReportRow("書櫃", fetched(refetch.bookshelfFetched), !refetch.bookshelfFetched)
        val library = refetch.libraryListFetched && refetch.libraryDetailsFetched
        rows += RepairReportRow("圖書館資料", fetched(library), !library)
    } else if (cleared) {
        rows += RepairReportRow("重新取得", "下次登入後自動取回", true)
    }
    completion.cleanup?.let { c ->
        val freed = c.orphanBookFolders.bytes + c.temporaryFiles.bytes + c.imageCacheBytes
        val space = if (freed > 0) "釋出 " + formatBytes(freed) else "沒有可釋出的空間"
        rows += RepairReportRow("空間", if (c.temporaryFilesSkipped) "$space（有書籍正在下載，暫存檔案未清理）" else space, false)
    }
    val needsVerification = abort == AbortReason.AUTHENTICATION_REQUIRED
    return when {
        abort != null -> RepairCompletionReport(
            when (abort) {
                AbortReason.ACCOUNT_CHANGED -> "修復已停止"
                AbortReason.AUTHENTICATION_REQUIRED -> "需要重新完成安全驗證"
                else -> "修復未能開始"
            },
            when (abort) {
                AbortReason.ACCOUNT_CHANGED -> "修復期間登入的帳號有變動，因此沒有繼續。"
                AbortReason.AUTHENTICATION_REQUIRED -> "請到「書櫃」依畫面指示完成安全驗證，再執行一次修復。"
                AbortReason.SYNC_IN_PROGRESS -> "目前正在同步資料，請稍後再試。"
                AbortReason.LOCK_TIMEOUT -> "目前有其他資料作業進行中，請稍後再試。"
            },
            if (needsVerification) ReportSeverity.ABNORMAL else ReportSeverity.WARNING,
            rows,
            "資料都保留在裝置上，沒有任何變更，可以放心再試一次。",
            cleared,
            needsVerification,
        )
        record.result == RepairResult.COMPLETED -> RepairCompletionReport(
            "修復完成", "已以伺服器上的資料為準重新整理。", ReportSeverity.NORMAL, rows,
            "若使用上仍有異常，請到「檢閱完整報告」複製或截圖給客服。", cleared, false,
        )
        else -> RepairCompletionReport(
            "修復大致完成", "部分資料尚未重新取得，之後會自動再取得。", ReportSeverity.WARNING, rows,
            "也可以在網路穩定時再執行一次修復，不會遺失資料。", cleared, false,
        )
    }
}
