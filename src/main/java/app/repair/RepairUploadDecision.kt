/*
 * Holds dialog text and per-item loss lines for repairing despite data not yet uploaded.
 */
package app.repair

data class RepairUploadDecision(
    val title: String = "有資料尚未上傳",
    val message: String = "目前無法把部分資料上傳到伺服器，可能是網路不穩定。建議選擇「稍後再試」，等網路穩定時再修復一次，資料會保留在裝置上。",
    val lossLines: ArrayList<RepairUploadLossLine>,
    val confirmTitle: String = "確定仍要修復？",
    val confirmMessage: String,
)
