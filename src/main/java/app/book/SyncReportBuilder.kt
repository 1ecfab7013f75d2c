/*
 * Builds the sync diagnosis report for LibraryViewModel. Facts are collected on the IO dispatcher,
 * and findings above NORMAL become issues. A headline, a breakdown, the worst level, key-value
 * rows and metadata lines are then assembled into a DiagnosisSummary. The raw diagnosis and the
 * summary are paired in a FinishedResult, which is written to host.status.
 */
package app.book

import app.diagnosis.categoryOf
import app.diagnosis.displayDetail
import app.diagnosis.displayTitle
import app.repair.DiagnosisCategory
import app.repair.DiagnosisItem
import app.repair.DiagnosisSummary
import app.repair.DiagnosisSummaryIssue
import app.repair.DiagnosisSummaryKeyValue
import app.repair.FetchMode
import app.repair.TimestampFormatter
import app.util.ViewUtilsBase.Companion.describeValidity
import app.util.ViewUtilsBase.Companion.formatBookCount
import app.util.ViewUtilsBase.Companion.formatCountWithOldest
import app.util.ViewUtilsBase.Companion.formatLastSync
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SyncReportBuilder(private val host: LibraryViewModel) {

    suspend fun build() {
        // Only collection runs on IO. withContext resumes the rest of build on the caller's
        // dispatcher before host.status is set.
        val diagnosis = withContext(Dispatchers.IO) {
            DiagnosisFactsCollector(host).collect()
        }
        val facts = diagnosis.facts
        val active = diagnosis.activeFindings
        // NORMAL findings are left out of issues but still count toward the checked total and the
        // severity below.
        val warnings = active.filter { it.level != FetchMode.NORMAL }

        val issues = warnings.map { finding ->
            val category = categoryOf(finding)
            DiagnosisSummaryIssue(
                item = finding.item,
                level = finding.level,
                advice = category,
                phenomenon = displayTitle(finding),
                quantity = displayDetail(finding, facts),
                action = if (category == DiagnosisCategory.USER_ACTION) {
                    when (finding.item) {
                        DiagnosisItem.LOGIN_STATUS -> "請到設定開啟"
                        DiagnosisItem.NETWORK_ROAMING -> "請到設定開啟行動網路同步"
                        DiagnosisItem.SYSTEM_CLOCK -> "請校正裝置時間"
                        DiagnosisItem.ACCOUNT_FLOW -> "請重新登入圖書館"
                        else -> "需要你處理"
                    }
                } else {
                    category.label
                },
            )
        }

        val overallTitle = if (issues.isEmpty()) {
            "未發現問題"
        } else {
            // Informational issues are not counted, so a report whose issues are all informational
            // falls to the last headline branch.
            val actionCount = issues.count { it.advice != DiagnosisCategory.INFORMATIONAL }
            if (actionCount > 0) {
                "有 $actionCount 項需要注意"
            } else {
                "未發現需要處理的問題"
            }
        }
        val overallDetail = if (issues.isEmpty()) {
            "已檢查 ${active.size} 個項目，全部正常"
        } else {
            // Issues are counted per category in DiagnosisCategory declaration order, and zero
            // counts are dropped. For example, two issues in one category and one in another give
            // two parts, each a count followed by 項 and the label, joined with "、".
            DiagnosisCategory.entries
                .mapNotNull { cat -> issues.count { it.advice == cat }.takeIf { it > 0 }?.let { "$it 項${cat.label}" } }
                .joinToString("、")
        }
        // The worst level is the one with the highest rank across all active findings, or NORMAL
        // when there are none.
        val severity = active.map { it.level }.maxByOrNull { it.rank } ?: FetchMode.NORMAL

        val kv = listOf(
            DiagnosisSummaryKeyValue("上次同步", formatLastSync(facts)),
            DiagnosisSummaryKeyValue(
                "尚未上傳的閱讀進度",
                if (facts.isPendingUploadBaselineReliable) {
                    formatCountWithOldest(
                        oldestTimestamp = facts.oldestPendingFootprintSeconds,
                        count = facts.pendingFootprintCount,
                        nowSeconds = facts.generatedAtSeconds,
                    )
                } else {
                    "無法判定"
                },
            ),
            DiagnosisSummaryKeyValue(
                "尚未上傳的書籤異動",
                formatCountWithOldest(
                    oldestTimestamp = facts.oldestPendingBookmarkSeconds,
                    count = facts.pendingBookmarkCount,
                    nowSeconds = facts.generatedAtSeconds,
                ),
            ),
            DiagnosisSummaryKeyValue("書櫃", formatBookCount(facts)),
            DiagnosisSummaryKeyValue("授權認證", describeValidity(facts)),
        )

        val metadata = listOf(
            "檢查時間 ${TimestampFormatter.formatTimestamp(facts.timeZoneOffsetSeconds, facts.generatedAtSeconds)}",
            "App 5.4.1 (2026112610)　${facts.platformDescription}",
            "帳號 ${facts.accountIdHashPrefix}",
        )

        val summary = DiagnosisSummary(
            headline = overallTitle,
            breakdown = overallDetail,
            worstLevel = severity,
            isHealthy = warnings.isEmpty(),
            keyValues = kv,
            issues = issues,
            metaLines = metadata,
        )

        val result = FinishedResult(result = diagnosis, summary = summary)
        host.status.value = result
    }
}
