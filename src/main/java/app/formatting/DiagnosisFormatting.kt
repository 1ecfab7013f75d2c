/*
 * The diagnosis' texts: the plain-text report, and the key values the summary and the report share
 * (last sync, pending counts, bookshelf, the API key's validity). Moved here from the
 * app.util.ViewUtilsBase bucket, where SyncReportBuilder looks for them under app.formatting.
 */
package app.formatting

import app.repair.ApiKeyFailure
import app.repair.DiagnosisFacts
import app.repair.DiagnosisFinding
import app.repair.EmptyState
import app.repair.ExpiredState
import app.repair.FetchMode
import app.repair.NoRepairRecord
import app.repair.Recorded
import app.repair.RepairLiveOperations
import app.repair.RepairSignedOut
import app.repair.RepairTrigger
import app.repair.TimestampFormatter
import app.repair.ValidState
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale
import kotlin.math.abs
import app.util4.formatDurationForUi

/** An age in seconds, as the report and the summary show it. */
fun formatDuration(seconds: Long): String = seconds.formatDurationForUi()

/** A size in bytes with one decimal in the largest unit below 1024: "512 B", "1.5 MB". */
fun formatBytes(bytes: Long): String {
    if (bytes < 1024) return "$bytes B"
    var value = bytes.toDouble()
    for (unit in listOf("KB", "MB", "GB")) {
        value /= 1024
        if (value < 1024 || unit == "GB") return String.format(Locale.ROOT, "%.1f %s", value, unit)
    }
    return "$bytes B"
}

fun formatCountWithOldest(oldestTimestamp: Long, nowSeconds: Long, count: Int): String {
    val base = "$count 筆"
    // An oldest timestamp of zero or below means there is no age to show, so only the
    // count is returned.
    return if (oldestTimestamp > 0) {
        val age = formatDuration(nowSeconds - oldestTimestamp)
        "$base（最舊 ${age}前）"
    } else base
}

fun buildDiagnosticReport(facts: DiagnosisFacts, findings: List<DiagnosisFinding>): String {
    val lines = ArrayList<String>()
    val now = facts.generatedAtSeconds
    val zoneOffset = facts.timeZoneOffsetSeconds

    val generatedAt = TimestampFormatter.formatTimestamp(zoneOffset, now)
    val offsetSign = if (zoneOffset >= 0) "+" else "-"
    val offsetAbs = Math.abs(zoneOffset)
    // Example: an offset of -19800 s gives abs 19800, hour 5 and minute (19800 % 3600) /
    // 60 = 30, so the text is "-05:30".
    val offsetHour = offsetAbs / 3600
    val offsetMin = (offsetAbs % 3600) / 60
    val zoneText = String.format(Locale.ROOT, "%s%02d:%02d", offsetSign, offsetHour, offsetMin)

    lines += listOf(
        "=== 資料診斷報告 ===",
        "格式版本: 3",
        "產生時間: $generatedAt ($zoneText)",
        "App 版本: 5.4.1 (2026112610)",
        "平台: ${facts.platformDescription}",
        "帳號: ${facts.accountIdHashPrefix}"
    )

    lines += "--- 時間 ---"
    val clockLine = if (!facts.isTrustedTimeVerified) {
        "時鐘偏移: 未校時（尚未取得可信時間）"
    } else {
        // HALF_UP on a BigDecimal rounds away from zero. So 2.5 becomes +3 and -2.5
        // becomes -3.
        val offsetSeconds = BigDecimal(facts.clockOffsetSeconds).setScale(0, RoundingMode.HALF_UP).toLong()
        "時鐘偏移: ${if (offsetSeconds >= 0) "+" else "-"}${Math.abs(offsetSeconds)} 秒"
    }
    lines += listOf(clockLine, "上次同步: ${formatLastSync(facts)}")

    lines += "--- 同步 ---"
    val syncSection = mutableListOf(
        "自動同步: ${if (facts.autoSyncEnabled) "開啟" else "關閉"}"
    )
    if (facts.cellularSyncEnabled) {
        syncSection += "行動網路同步: 開啟"
    } else {
        syncSection += "行動網路同步: 關閉（目前連線: ${facts.connectivity.description}）"
    }

    val baselineReliable = facts.isPendingUploadBaselineReliable

    // The pending and resend counts are replaced by "無法判定" when the pending-upload
    // baseline is unreliable. The bookmark count is always shown.
    val uploadLabel = "待送閱讀進度: " + if (!baselineReliable) "無法判定" else {
        formatCountWithOldest(facts.oldestPendingFootprintSeconds, now, facts.pendingFootprintCount)
    }

    val resubmitLabel = "待重送閱讀進度: " + if (!baselineReliable) "無法判定" else {
        "${facts.resendingFootprintCount} 筆"
    }

    val bookmarkLabel = "待送書籤異動: " + formatCountWithOldest(
        facts.oldestPendingBookmarkSeconds, now, facts.pendingBookmarkCount
    )

    syncSection += uploadLabel
    syncSection += resubmitLabel
    syncSection += bookmarkLabel

    val anomalies = mutableListOf<String>()
    if (facts.openBookStalledCount > 0) {
        anomalies += "重試逾限 ${facts.openBookStalledCount} 筆"
    }
    if (facts.openBookDroppedCount > 0) {
        anomalies += "已丟棄 ${facts.openBookDroppedCount} 筆"
    }
    val openBookLine = "開書補送: ${facts.openBookQueueCount} 筆"
    syncSection += if (anomalies.isEmpty()) openBookLine else "$openBookLine（${anomalies.joinToString("，")}）"

    lines += syncSection

    lines += "--- 資料 ---"
    // Future-timestamp counts are shown only after trusted time has been verified, since
    // they depend on the device clock.
    val futureFootprint = if (facts.isTrustedTimeVerified) {
        "${facts.futureFootprintCount}"
    } else {
        "無法判定"
    }
    val futureBookmark = if (facts.isTrustedTimeVerified) {
        "${facts.futureBookmarkCount}"
    } else {
        "無法判定"
    }

    lines += listOf(
        "書櫃: ${formatBookCount(facts)}",
        "閱讀進度: ${facts.footprintCount} 筆（未來時間 $futureFootprint）",
        "書籤: ${facts.bookmarkCount} 筆（未來時間 $futureBookmark）",
        "書籤異常記錄: ${facts.bookmarkPayloadAnomalyCount} 筆"
    )

    if (!facts.bookshelfListAvailable) {
        lines += "未使用的書籍檔案: 無法判定"
    } else if (facts.orphanBookFolderCount == 0) {
        lines += "未使用的書籍檔案: 0 筆"
    } else {
        val bytes = formatBytes(facts.orphanBookFolderBytes)

        lines += "未使用的書籍檔案: ${facts.orphanBookFolderCount} 筆（約 $bytes）"
    }

    lines += "--- 認證 ---"
    val bindings = facts.bindings
    val bindingsInfo = buildString {
        append("圖書館綁定: ${bindings.size} 筆")
        if (bindings.isNotEmpty()) {
            var expiredCount = 0
            for (binding in bindings) {
                val exp = binding.expiration
                // A binding with no expiration never counts as expired. An expiration
                // exactly equal to now does count as expired.
                if (exp != null && exp <= now) {
                    expiredCount++
                }
            }
            if (expiredCount > 0) {
                append("（過期 $expiredCount 筆）")
            } else {
                append("（皆有效）")
            }
        }
    }
    lines += listOf(
        "授權認證: ${describeValidity(facts)}",
        bindingsInfo
    )

    lines += "--- 修復 ---"
    val lastRepair = facts.lastRepair
    val repairInfo = when (lastRepair) {
        RepairSignedOut -> "未登入"
        NoRepairRecord -> "從未執行"
        is Recorded -> {
            val record = lastRepair.record
            val ts = TimestampFormatter.formatTimestamp(zoneOffset, record.atSeconds)
            // A repair time that lies in the future is labelled as such instead of being
            // given a negative age.
            val age = if (RepairLiveOperations.isStale(record.atSeconds, now)) "落在未來" else "${formatDuration(now - record.atSeconds)}前"
            val trigger = if (record.trigger == RepairTrigger.FORCED) "強制" else "依診斷"
            val outcomeStr = record.outcome.label
            val suffix = buildString {
                if (record.authRefreshFailed) append("，認證重取失敗")
                if (record.abandonedUploadCount > 0) append("，放棄上傳 ${record.abandonedUploadCount} 筆")
            }
            "$ts（$age），$trigger，$outcomeStr$suffix"
        }
        else -> throw NoWhenBranchMatchedException()
    }
    lines += "上次修復: $repairInfo"

    lines += "--- 判定 ---"
    // Coverage-limit findings are left out entirely. "全部項目正常" is added when no finding is
    // abnormal. "其餘項目正常" is added only when some findings are abnormal and at least one is
    // normal.
    val nonCoverage = findings.filter { !it.isCoverageLimit }
    val problems = nonCoverage.filter { it.level != FetchMode.NORMAL }
    val diagnosticItems = problems.map { finding ->
        buildString {
            append("${finding.item.code} ${finding.item.title}：${finding.level.label}")
            finding.remedy.hint?.let { append("，$it") }
            finding.detail?.takeIf { it.isNotEmpty() }?.let { append("（$it）") }
        }
    }.toMutableList()

    if (problems.isEmpty()) {
        diagnosticItems += "全部項目正常"
    } else if (problems.size < nonCoverage.size) {
        diagnosticItems += "其餘項目正常"
    }
    lines += diagnosticItems

    // no finding currently adds a notice
    val tips = ArrayList<String>()
    if (tips.isNotEmpty()) {
        lines += "--- 修復前須知 ---"
        lines += tips
    }

    return lines.joinToString("\n")
}

fun describeValidity(facts: DiagnosisFacts): String {
    val state = facts.apiKeyState
    val stateText = when (state) {
        is ValidState -> {
            val absSeconds = Math.abs(state.seconds)
            // Example: 129600 s is 1.5 days, giving "1.5 天". 4500 s is 1.25 hours, and
            // HALF_EVEN turns that into "1.2 小時". Anything under one day is shown in
            // hours.
            val span = if (absSeconds >= 86400.0) {
                BigDecimal(absSeconds / 86400L).setScale(1, RoundingMode.HALF_EVEN).toPlainString() + " 天"
            } else {
                BigDecimal(absSeconds / 3600L).setScale(1, RoundingMode.HALF_EVEN).toPlainString() + " 小時"
            }
            "有效（剩餘 $span）"
        }
        is EmptyState -> "不存在"
        is ExpiredState -> {
            val absSeconds = Math.abs(state.seconds)
            val span = if (absSeconds >= 86400.0) {
                BigDecimal(absSeconds / 86400L).setScale(1, RoundingMode.HALF_EVEN).toPlainString() + " 天"
            } else {
                BigDecimal(absSeconds / 3600L).setScale(1, RoundingMode.HALF_EVEN).toPlainString() + " 小時"
            }
            "已過期（${span}前）"
        }
        ApiKeyFailure -> "內容無法解讀"
        else -> throw NoWhenBranchMatchedException()
    }
    return if (facts.isEmergencyMode) {
        "$stateText，目前使用備用驗證方式"
    } else stateText
}

fun formatBookCount(facts: DiagnosisFacts) = if (!facts.bookshelfListAvailable) {
    "無法取得"
} else {
    "${facts.bookshelfCount} 本"
}

fun formatLastSync(facts: DiagnosisFacts): String {
    val last = facts.rawLastSyncTimestamp
    // A timestamp of zero or below means the device has never synced. A timestamp ahead of
    // generation time is labelled as lying in the future instead of showing a negative
    // age.
    return if (last <= 0) {
        "尚未同步過"
    } else {
        val formatted = TimestampFormatter.formatTimestamp(facts.timeZoneOffsetSeconds, last)
        if (RepairLiveOperations.isStale(last, facts.generatedAtSeconds)) {
            "$formatted（落在未來）"
        } else {
            val age = facts.generatedAtSeconds - last
            "$formatted（${formatDuration(age)}前）"
        }
    }
}
