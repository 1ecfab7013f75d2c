package app.navigation

import android.net.Uri
import app.repair.ApiKeyFailure
import app.repair.DiagnosisFacts
import app.repair.DiagnosisFinding
import app.repair.DiagnosisItem
import app.repair.EmptyState
import app.repair.ExpiredState
import app.repair.FetchMode
import app.repair.NetworkType
import app.repair.Recorded
import app.repair.RepairLiveOperations
import app.repair.RepairRemedy
import app.repair.RepairStatus

/** The diagnosis rule: one finding per checked item, worked out from the collected facts. */
object NavigationHelper {
    /** A link a news body may open: an http(s) URL with a host. */
    @JvmStatic
    fun isValid(url: String): Boolean {
        val uri = Uri.parse(url.trim())
        return (uri.scheme == "http" || uri.scheme == "https") && !uri.host.isNullOrEmpty()
    }

    private const val DAY = 86400L

    fun findingsOf(facts: DiagnosisFacts): List<DiagnosisFinding> {
        val now = facts.generatedAtSeconds
        val out = ArrayList<DiagnosisFinding>()
        fun add(item: DiagnosisItem, level: FetchMode, remedy: RepairRemedy, detail: String? = null, coverage: Boolean = false) {
            out += DiagnosisFinding(item, level, remedy, detail, null, coverage)
        }

        // Environment: signed in with auto sync, cellular sync on a cellular network, the clock.
        when {
            !facts.isSignedIn -> add(DiagnosisItem.LOGIN_STATUS, FetchMode.ABNORMAL, RepairRemedy.USER_ACTION, "未登入")
            !facts.autoSyncEnabled -> add(DiagnosisItem.LOGIN_STATUS, FetchMode.WARNING, RepairRemedy.USER_ACTION, "自動同步已關閉")
            else -> add(DiagnosisItem.LOGIN_STATUS, FetchMode.NORMAL, RepairRemedy.USER_ACTION)
        }
        val roaming = !facts.cellularSyncEnabled && facts.connectivity == NetworkType.CELLULAR
        add(DiagnosisItem.NETWORK_ROAMING, if (roaming) FetchMode.WARNING else FetchMode.NORMAL, RepairRemedy.USER_ACTION,
            if (roaming) "目前使用行動網路，但行動網路同步已關閉" else null)
        when {
            !facts.isTrustedTimeVerified -> add(DiagnosisItem.SYSTEM_CLOCK, FetchMode.INDETERMINATE, RepairRemedy.REPORT, "尚未取得可信時間")
            Math.abs(facts.clockOffsetSeconds) > 300 ->
                add(DiagnosisItem.SYSTEM_CLOCK, FetchMode.WARNING, RepairRemedy.USER_ACTION, "裝置時間與伺服器相差 ${Math.abs(facts.clockOffsetSeconds).toLong()} 秒")
            else -> add(DiagnosisItem.SYSTEM_CLOCK, FetchMode.NORMAL, RepairRemedy.USER_ACTION)
        }

        // Bindings: an expired library binding needs the user to sign in to that library again.
        val expired = facts.bindings.count { b -> b.expiration?.let { it <= now } == true }
        add(DiagnosisItem.ACCOUNT_FLOW, if (expired > 0) FetchMode.WARNING else FetchMode.NORMAL, RepairRemedy.USER_ACTION,
            if (expired > 0) "$expired 個圖書館的綁定已過期" else null)

        // The API key: missing or expired is fetched again by a repair; unreadable is abnormal.
        when (facts.apiKeyState) {
            ApiKeyFailure -> add(DiagnosisItem.API_KEY, FetchMode.ABNORMAL, RepairRemedy.AUTOMATIC, "內容無法解讀")
            is ExpiredState, is EmptyState -> add(DiagnosisItem.API_KEY, FetchMode.WARNING, RepairRemedy.AUTOMATIC)
            else -> add(DiagnosisItem.API_KEY, FetchMode.NORMAL, RepairRemedy.AUTOMATIC)
        }

        // Sync: never synced, synced more than a week ago, or a last sync that lies in the future.
        val last = facts.rawLastSyncTimestamp
        when {
            facts.isSignedIn && last <= 0 -> add(DiagnosisItem.LAST_SYNC, FetchMode.WARNING, RepairRemedy.AUTOMATIC, "尚未同步過")
            last > 0 && RepairLiveOperations.isStale(last, now) -> add(DiagnosisItem.LAST_SYNC, FetchMode.ABNORMAL, RepairRemedy.AUTOMATIC, "落在未來")
            last > 0 && now - last > 7 * DAY -> add(DiagnosisItem.LAST_SYNC, FetchMode.WARNING, RepairRemedy.AUTOMATIC, "超過 7 天未同步")
            else -> add(DiagnosisItem.LAST_SYNC, FetchMode.NORMAL, RepairRemedy.AUTOMATIC)
        }

        // Uploads waiting for more than a day; open-book events stalled or dropped.
        if (!facts.isPendingUploadBaselineReliable) {
            add(DiagnosisItem.PENDING_UPLOAD, FetchMode.INDETERMINATE, RepairRemedy.AUTOMATIC, "無法判定")
        } else {
            val oldest = listOf(facts.oldestPendingFootprintSeconds, facts.oldestPendingBookmarkSeconds).filter { it > 0 }.minOrNull()
            val stuck = oldest != null && now - oldest > DAY
            add(DiagnosisItem.PENDING_UPLOAD, if (stuck) FetchMode.WARNING else FetchMode.NORMAL, RepairRemedy.AUTOMATIC,
                if (stuck) "${facts.pendingFootprintCount + facts.pendingBookmarkCount} 筆超過一天未上傳" else null)
        }
        val openBookBad = facts.openBookStalledCount + facts.openBookDroppedCount
        add(DiagnosisItem.OPEN_BOOK_QUEUE, if (openBookBad > 0) FetchMode.WARNING else FetchMode.NORMAL, RepairRemedy.AUTOMATIC,
            if (openBookBad > 0) "$openBookBad 筆補送失敗" else null)

        // Data: future timestamps (only with trusted time), unreadable bookmarks, the bookshelf, orphan files.
        if (facts.isTrustedTimeVerified) {
            val future = facts.futureFootprintCount + facts.futureBookmarkCount
            add(DiagnosisItem.FUTURE_DATA, if (future > 0) FetchMode.ABNORMAL else FetchMode.NORMAL, RepairRemedy.AUTOMATIC,
                if (future > 0) "$future 筆" else null)
        } else {
            add(DiagnosisItem.FUTURE_DATA, FetchMode.INDETERMINATE, RepairRemedy.AUTOMATIC, null, coverage = true)
        }
        add(DiagnosisItem.BOOKMARK_PAYLOAD, if (facts.bookmarkPayloadAnomalyCount > 0) FetchMode.WARNING else FetchMode.NORMAL,
            RepairRemedy.REPORT, if (facts.bookmarkPayloadAnomalyCount > 0) "${facts.bookmarkPayloadAnomalyCount} 筆" else null)
        if (!facts.bookshelfListAvailable) {
            add(DiagnosisItem.BOOKSHELF, FetchMode.INDETERMINATE, RepairRemedy.AUTOMATIC, "無法取得", coverage = true)
        } else {
            add(DiagnosisItem.BOOKSHELF, FetchMode.NORMAL, RepairRemedy.AUTOMATIC)
            add(DiagnosisItem.ORPHAN_FILES, if (facts.orphanBookFolderCount > 0) FetchMode.WARNING else FetchMode.NORMAL,
                RepairRemedy.CLEANUP, if (facts.orphanBookFolderCount > 0) "${facts.orphanBookFolderCount} 筆" else null)
        }

        // The last repair: an interrupted one is finished by the next repair; a partial one is reported.
        val record = (facts.lastRepair as? Recorded)?.record
        when (record?.outcome) {
            RepairStatus.INTERRUPTED -> add(DiagnosisItem.LAST_REPAIR, FetchMode.WARNING, RepairRemedy.AUTOMATIC, record.outcome.label)
            RepairStatus.PARTIAL, RepairStatus.NOT_CLEARED -> add(DiagnosisItem.LAST_REPAIR, FetchMode.WARNING, RepairRemedy.REPORT, record.outcome.label)
            else -> add(DiagnosisItem.LAST_REPAIR, FetchMode.NORMAL, RepairRemedy.REPORT)
        }
        return out
    }
}
