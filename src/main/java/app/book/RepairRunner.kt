/*
 * Runs a repair action against the view model's RepairManager on the IO dispatcher and turns the
 * outcome into exactly one UI state: a rejection message, a prompt listing data that would be
 * lost, or a finished report. buildReport gathers rows from the completion's upload, cleared
 * items, refetch, reading-log and cleanup parts, in that order. It then picks the title, message
 * and severity from the record's result and abort reason. run must be called from a coroutine and
 * writes the view model's state once, after the action returns.
 */
package app.book

import app.repair.AbortReason
import app.repair.DecisionRequired
import app.repair.RepairRejectReason
import app.repair.RepairRejected
import app.repair.RepairFinished
import app.repair.RepairCompletion
import app.repair.RepairResult
import app.repair.RepairCompletionReport
import app.repair.RepairManager
import app.repair.RepairRunResult
import app.repair.RepairReportRow
import app.repair.RepairUploadDecision
import app.repair.RepairUploadLossLine
import app.repair.ReportSeverity
import app.formatting.formatBytes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs a repair action on the IO dispatcher and publishes the resulting
 * UI state to the view model.
 */
class RepairRunner(
    private val action: suspend (RepairManager) -> RepairRunResult,
    private val viewModel: RepairCheckViewModel
) {
    suspend fun run() {
        // Adding Dispatchers.IO moves the action off the caller's thread. The state write below
        // runs back in the caller's context after withContext returns.
        val outcome = withContext(viewModel.scope.coroutineContext + Dispatchers.IO) {
            action(viewModel.store)
        }
        // If the action throws, the exception propagates and the state is left unchanged.
        viewModel.mutableState.value = toUiState(outcome)
    }

    /**
     * The when is an expression, so it must cover every RepairRunResult subtype, and each outcome
     * maps to one state.
     */
    private fun toUiState(outcome: RepairRunResult): CaptchaEventBase = when (outcome) {
        is RepairRejected -> {
            // Because this when over the enum is an expression, adding a RepairRejectReason value
            // will not compile until it gets a message here.
            val message = when (outcome.reason) {
                RepairRejectReason.NOT_SIGNED_IN -> "\u8acb\u5148\u767b\u5165\u5f8c\u518d\u57f7\u884c\u4fee\u5fa9\u3002"
                RepairRejectReason.READER_OPEN -> "\u8acb\u5148\u95dc\u9589\u66f8\u7c4d\u5f8c\u518d\u57f7\u884c\u4fee\u5fa9\u3002"
                RepairRejectReason.ALREADY_RUNNING -> "\u8cc7\u6599\u4fee\u5fa9\u6b63\u5728\u9032\u884c\u4e2d\uff0c\u8acb\u7a0d\u5f8c\u518d\u8a66\u3002"
                RepairRejectReason.NO_PENDING_DECISION -> "\u4fee\u5fa9\u72c0\u614b\u5df2\u8b8a\u66f4\uff0c\u8acb\u91cd\u65b0\u6aa2\u67e5\u5f8c\u518d\u8a66\u3002"
            }
            Rejected(message)
        }
        is DecisionRequired -> {
            // Categories with a count of zero are dropped. For example, counts of 3, 0 and 2 give
            // two listed items and a total of 5 in the message.
            val counts = outcome.counts
            // Only the categories that still hold unsent entries are listed
            val counted = listOf(
                "\u95b1\u8b80\u9032\u5ea6\u8207\u66f8\u7c64" to counts.syncItems,
                "\u95b1\u8b80\u6642\u9593\u7d00\u9304" to counts.readingLogs,
                "\u958b\u66f8\u7d00\u9304" to counts.openBooks
            ).filter { it.second > 0 }
            val items = counted
                .map { "${it.first} ${it.second} \u7b46" }
            val message = "\u5c07\u907a\u5931 ${counts.syncItems + counts.readingLogs + counts.openBooks}" +
                " \u7b46\u5c1a\u672a\u4e0a\u50b3\u7684\u8cc7\u6599\uff08" +
                items.joinToString("\u3001") +
                "\uff09\uff0c\u907a\u5931\u5f8c\u7121\u6cd5\u5fa9\u539f\u3002"
            // The decision lines are built from the same filtered pairs as the message, so the
            // dialog and its text always list the same categories.
            val lines = counted.mapTo(ArrayList()) { RepairUploadLossLine(it.first, it.second) }
            AwaitingDecision(RepairUploadDecision(lossLines = lines, confirmMessage = message))
        }
        is RepairFinished -> {
            // The flag is set only on a finished run, and before the new state is published.
            viewModel.repairFinished = true
            Finished(buildReport(outcome.completion))
        }
    }

    /**
     * Rows are appended in a fixed order, and only the sections whose inputs are present add rows.
     * The report's content flag is true whenever any item was cleared.
     */
    private fun buildReport(completion: RepairCompletion): RepairCompletionReport {
        val rows = ArrayList<RepairReportRow>()
        val clearedItems = completion.clearedItems
        val nothingCleared = clearedItems.isEmpty()
        val status = completion.record
        val abortReason = completion.abortReason
        val upload = completion.upload

        // An authorization row appears when an upload was attempted or the run stopped for
        // authentication. Its third argument is true only when the auth refresh failed.
        if (upload != null || abortReason == AbortReason.AUTHENTICATION_REQUIRED) {
            val authConfirmed = status.authRefreshSucceeded
            val value = if (authConfirmed) "\u5df2\u78ba\u8a8d" else "\u672a\u80fd\u78ba\u8a8d"
            rows.add(RepairReportRow("\u6388\u6b0a\u8a8d\u8b49", value, !authConfirmed))
        }

        if (upload != null) {
            val remaining = upload.pendingCounts()
            // Zero remaining entries across all three counts gives the confirmed row. Otherwise,
            // abandoned uploads take precedence over retained ones. For example, 3 remaining with
            // 0 abandoned reports 3 retained entries.
            val row = if (remaining.syncItems + remaining.readingLogs + remaining.openBooks == 0) {
                RepairReportRow("\u4e0a\u50b3", "\u5df2\u7531\u4f3a\u670d\u5668\u78ba\u8a8d", false)
            } else if (status.abandonedUploadCount > 0) {
                RepairReportRow("\u4e0a\u50b3", "\u5df2\u653e\u68c4 ${status.abandonedUploadCount} \u7b46", true)
            } else {
                val left = upload.pendingCounts()
                RepairReportRow(
                    "\u4e0a\u50b3",
                    "${left.syncItems + left.readingLogs + left.openBooks} \u7b46\u672a\u80fd\u4e0a\u50b3\uff0c\u5df2\u4fdd\u7559",
                    true
                )
            }
            rows.add(row)
        }

        // This row is always added, and its text depends only on whether anything was cleared.
        val deviceData = if (!nothingCleared) {
            "\u5df2\u6e05\u9664\uff0c\u6539\u4ee5\u4f3a\u670d\u5668\u8cc7\u6599\u70ba\u6e96"
        } else {
            "\u672a\u8b8a\u66f4"
        }
        rows.add(RepairReportRow("\u88dd\u7f6e\u4e0a\u7684\u8cc7\u6599", deviceData, false))

        val refetch = completion.refetch
        // A refetch result yields three rows. Without one, a single row with a true third argument
        // is added, but only if data was cleared.
        if (refetch != null) {
            val progressFetched = refetch.progressFetched
            val progressValue = if (progressFetched) {
                "\u5df2\u91cd\u65b0\u53d6\u5f97"
            } else {
                "\u5c1a\u672a\u53d6\u5f97\uff0c\u7a0d\u5f8c\u81ea\u52d5\u91cd\u8a66"
            }
            rows.add(RepairReportRow("\u95b1\u8b80\u9032\u5ea6\u8207\u66f8\u7c64", progressValue, !progressFetched))

            val bookshelfFetched = refetch.bookshelfFetched
            val bookshelfValue = if (bookshelfFetched) {
                "\u5df2\u91cd\u65b0\u53d6\u5f97"
            } else {
                "\u5c1a\u672a\u53d6\u5f97\uff0c\u7a0d\u5f8c\u81ea\u52d5\u91cd\u8a66"
            }
            rows.add(RepairReportRow("\u66f8\u6ac3", bookshelfValue, !bookshelfFetched))

            // Library data counts as fetched only when both the list and the details were fetched.
            val libraryFetched = refetch.libraryListFetched && refetch.libraryDetailsFetched
            val libraryValue = if (!libraryFetched) {
                "\u5c1a\u672a\u53d6\u5f97\uff0c\u4e4b\u5f8c\u4f7f\u7528\u6642\u6703\u81ea\u52d5\u518d\u53d6\u5f97"
            } else {
                "\u5df2\u91cd\u65b0\u53d6\u5f97"
            }
            rows.add(RepairReportRow("\u5716\u66f8\u9928\u8cc7\u6599", libraryValue, !libraryFetched))
        } else if (!nothingCleared) {
            rows.add(
                RepairReportRow(
                    "\u91cd\u65b0\u53d6\u5f97",
                    "\u4e0b\u6b21\u767b\u5165\u5f8c\u81ea\u52d5\u53d6\u56de",
                    true
                )
            )
        }

        val readingLogs = upload?.readingLogs
        // The pending count is zero when no upload ran or the log upload succeeded. Otherwise it
        // is sentCount minus acceptedCount, clamped at zero: 10 sent and 7 accepted gives 3, while
        // 5 sent and 8 accepted gives 0 and no row.
        val pendingLogs = if (readingLogs == null || readingLogs.success) {
            0
        } else {
            maxOf(readingLogs.sentCount - readingLogs.acceptedCount, 0)
        }
        if (pendingLogs > 0) {
            rows.add(
                RepairReportRow(
                    "\u95b1\u8b80\u6642\u9593\u7d00\u9304",
                    "$pendingLogs \u7b46\u7a0d\u5f8c\u81ea\u52d5\u4e0a\u50b3",
                    false
                )
            )
        }

        val cleanup = completion.cleanup
        if (cleanup != null) {
            // The freed total sums orphan folders, temporary files and image cache. A total of
            // zero or below takes the no-space text.
            val freedBytes = cleanup.orphanBookFolders.bytes + cleanup.temporaryFiles.bytes + cleanup.imageCacheBytes
            val space = if (freedBytes > 0L) {
                val abs = Math.abs(freedBytes)
                "\u91cb\u51fa " + when {
                    abs == 0L -> "0 KB"
                    // Positive totals under 1024 bytes get fixed text instead of formatBytes. For
                    // example, 500 uses the fixed text, while 2048 goes through formatBytes.
                    abs < 1024L -> "\u4e0d\u5230 1 KB"
                    else -> formatBytes(abs)
                }
            } else {
                "\u6c92\u6709\u53ef\u91cb\u51fa\u7684\u7a7a\u9593"
            }
            // The suffix is appended to whichever space text was chosen whenever temporary files
            // were skipped.
            val spaceValue = if (cleanup.temporaryFilesSkipped) {
                space + "\uff08\u6709\u66f8\u7c4d\u6b63\u5728\u4e0b\u8f09\uff0c\u66ab\u5b58\u6a94\u6848\u672a\u6e05\u7406\uff09"
            } else {
                space
            }
            rows.add(RepairReportRow("\u7a7a\u9593", spaceValue, false))
        }

        val hasClearedData = !clearedItems.isEmpty()
        // COMPLETED maps to NORMAL severity and PARTIAL to WARNING. NOT_CLEARED takes its title
        // and message from the abort reason.
        return when (status.result) {
            RepairResult.COMPLETED -> RepairCompletionReport(
                "\u4fee\u5fa9\u5b8c\u6210",
                "\u5df2\u4ee5\u4f3a\u670d\u5668\u4e0a\u7684\u8cc7\u6599\u70ba\u6e96\u91cd\u65b0\u6574\u7406\u3002",
                ReportSeverity.NORMAL,
                rows,
                "\u82e5\u4f7f\u7528\u4e0a\u4ecd\u6709\u7570\u5e38\uff0c\u8acb\u5230\u300c\u6aa2\u95b1\u5b8c\u6574\u5831\u544a\u300d\u8907\u88fd\u6216\u622a\u5716\u7d66\u5ba2\u670d\u3002",
                hasClearedData,
                false
            )
            RepairResult.PARTIAL -> RepairCompletionReport(
                "\u4fee\u5fa9\u5927\u81f4\u5b8c\u6210",
                "\u90e8\u5206\u8cc7\u6599\u5c1a\u672a\u91cd\u65b0\u53d6\u5f97\uff0c\u4e4b\u5f8c\u6703\u81ea\u52d5\u518d\u53d6\u5f97\u3002",
                ReportSeverity.WARNING,
                rows,
                "\u4e5f\u53ef\u4ee5\u5728\u7db2\u8def\u7a69\u5b9a\u6642\u518d\u57f7\u884c\u4e00\u6b21\u4fee\u5fa9\uff0c\u4e0d\u6703\u907a\u5931\u8cc7\u6599\u3002",
                hasClearedData,
                false
            )
            RepairResult.NOT_CLEARED -> {
                // The pair is destructured into the title and message. A null abort reason has its
                // own texts, separate from every enum case.
                val (title, message) = when (abortReason) {
                    null -> "\u672a\u9032\u884c\u4fee\u5fa9" to
                        "\u5df2\u4fdd\u7559\u5c1a\u672a\u4e0a\u50b3\u7684\u8cc7\u6599\uff0c\u8acb\u5728\u7db2\u8def\u7a69\u5b9a\u6642\u518d\u4fee\u5fa9\u4e00\u6b21\u3002"
                    AbortReason.ACCOUNT_CHANGED -> "\u4fee\u5fa9\u5df2\u505c\u6b62" to
                        "\u4fee\u5fa9\u671f\u9593\u767b\u5165\u7684\u5e33\u865f\u6709\u8b8a\u52d5\uff0c\u56e0\u6b64\u6c92\u6709\u7e7c\u7e8c\u3002"
                    AbortReason.SYNC_IN_PROGRESS -> "\u4fee\u5fa9\u672a\u80fd\u958b\u59cb" to
                        "\u76ee\u524d\u6b63\u5728\u540c\u6b65\u8cc7\u6599\uff0c\u8acb\u7a0d\u5f8c\u518d\u8a66\u3002"
                    AbortReason.LOCK_TIMEOUT -> "\u4fee\u5fa9\u672a\u80fd\u958b\u59cb" to
                        "\u76ee\u524d\u6709\u5176\u4ed6\u8cc7\u6599\u4f5c\u696d\u9032\u884c\u4e2d\uff0c\u8acb\u7a0d\u5f8c\u518d\u8a66\u3002"
                    AbortReason.AUTHENTICATION_REQUIRED -> "\u9700\u8981\u91cd\u65b0\u5b8c\u6210\u5b89\u5168\u9a57\u8b49" to
                        "\u8acb\u5230\u300c\u66f8\u6ac3\u300d\u4f9d\u756b\u9762\u6307\u793a\u5b8c\u6210\u5b89\u5168\u9a57\u8b49\uff0c\u518d\u57f7\u884c\u4e00\u6b21\u4fee\u5fa9\u3002"
                }
                // The verification flag and ABNORMAL severity are both tied to
                // AUTHENTICATION_REQUIRED. Every other NOT_CLEARED case reports WARNING with the
                // flag false.
                val needsVerification = abortReason == AbortReason.AUTHENTICATION_REQUIRED
                val severity = if (needsVerification) ReportSeverity.ABNORMAL else ReportSeverity.WARNING
                RepairCompletionReport(
                    title,
                    message,
                    severity,
                    rows,
                    "\u8cc7\u6599\u90fd\u4fdd\u7559\u5728\u88dd\u7f6e\u4e0a\uff0c\u6c92\u6709\u4efb\u4f55\u8b8a\u66f4\uff0c\u53ef\u4ee5\u653e\u5fc3\u518d\u8a66\u4e00\u6b21\u3002",
                    hasClearedData,
                    needsVerification
                )
            }
        }
    }
}
