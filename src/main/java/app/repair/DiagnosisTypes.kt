/*
 * The diagnosis vocabulary its callers use: the checked items, how bad a finding is, what can be
 * done about it, how the summary groups it, and the facts the collector reads on the way.
 */
package app.repair

import app.util.RepairStateSource

/** One checked item; code and title are what the report lists. */
enum class DiagnosisItem(val code: String, val title: String) {
    LOGIN_STATUS("A1", "登入與自動同步"),
    NETWORK_ROAMING("A2", "行動網路同步"),
    SYSTEM_CLOCK("A3", "裝置時間"),
    ACCOUNT_FLOW("A4", "圖書館綁定"),
    API_KEY("B1", "授權認證"),
    LAST_SYNC("B2", "上次同步"),
    PENDING_UPLOAD("B3", "尚未上傳的資料"),
    OPEN_BOOK_QUEUE("B4", "開書補送"),
    FUTURE_DATA("C1", "落在未來的閱讀資料"),
    BOOKMARK_PAYLOAD("C2", "書籤異常記錄"),
    BOOKSHELF("C3", "書櫃"),
    ORPHAN_FILES("C4", "未使用的書籍檔案"),
    LAST_REPAIR("D1", "上次修復"),
}

/** How bad a finding is; rank orders them for the overall level. */
enum class FetchMode(val label: String, val rank: Int) {
    NORMAL("正常", 0),
    INDETERMINATE("無法判定", 1),
    WARNING("注意", 2),
    ABNORMAL("異常", 3),
}

/** What can be done about a finding; hint is added to its report line. */
enum class RepairRemedy(val hint: String?) {
    AUTOMATIC("修復可處理"),
    CLEANUP("修復可清理"),
    USER_ACTION("需要你處理"),
    REPORT("建議回報"),
}

/** How the summary groups its issues; label is the group's text. */
enum class DiagnosisCategory(val label: String) {
    AUTOMATIC("可自動修復"),
    CLEANUP("可清理"),
    USER_ACTION("需要你處理"),
    REPORT("建議回報客服"),
    INFORMATIONAL("僅供參考"),
}

/** How the last repair ended, as the diagnosis reports it. */
enum class RepairStatus(val label: String) {
    INTERRUPTED("未完成（中斷）"),
    COMPLETED("完成"),
    PARTIAL("部分完成"),
    NOT_CLEARED("未清除資料"),
}

enum class NetworkType(val description: String) {
    UNKNOWN("不明"),
    UNAVAILABLE("無連線"),
    CELLULAR("行動網路"),
    WIFI("Wi-Fi"),
}

/** The stored API key could not be read. */
object ApiKeyFailure : ExpiryState()

/** Reading-progress timestamps, how many lie in the future, and the books changed since the last sync. */
data class ActivitySnapshot(
    val recentTimestamps: List<Long>,
    val recentLiveOperationWindowCount: Int,
    val recentBookTimestamps: List<Long>,
    val recentBookUnconfirmedGapCount: Int,
)

/** One "N items of kind X will be lost" line of an upload decision. */
data class RepairUploadLossLine(val label: String, val count: Int)

/** The last repair as the diagnosis sees it: recorded, none, or nobody signed in. */
object NoRepairRecord : RepairStateSource()
object RepairSignedOut : RepairStateSource()
