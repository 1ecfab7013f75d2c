/*
 * Holds a stored last-repair record as Gson parses it, with every field nullable. It converts to a
 * RepairLastResult only when all fields are present and recognised.
 */
package app.repair

import com.google.gson.annotations.SerializedName

/** 由 JSON 解得的紀錄殼 — 全欄可空的 [RepairLastResult]。 */
data class StoredLastResult(
    @SerializedName("accountId") val accountId: String?,
    @SerializedName("finishedAt") val finishedAt: Long?,
    @SerializedName("trigger") val trigger: String?,
    @SerializedName("result") val result: String?,
    @SerializedName("authRefreshSucceeded") val authRefreshSucceeded: Boolean?,
    @SerializedName("abandonedUploadCount") val abandonedUploadCount: Int?,
) {
    /** 任一欄缺漏或 trigger／result 無法辨識時回 null。 */
    fun toRepairLastResult(): RepairLastResult? {
        // Fields are checked in order, and the first missing one returns null, so a partial record
        // is dropped entirely.
        val storedAccountId = accountId ?: return null
        val storedFinishedAt = finishedAt ?: return null
        // A trigger that fromRawValue cannot map drops the record.
        val storedTrigger = RepairTrigger.fromRawValue(trigger) ?: return null
        // Result must equal some RepairOutcome rawValue exactly; otherwise the record is dropped.
        val storedResult = RepairResult.entries.firstOrNull { it.rawValue == result } ?: return null
        val storedAuthRefreshSucceeded = authRefreshSucceeded ?: return null
        val storedAbandonedUploadCount = abandonedUploadCount ?: return null
        // The arguments are positional and must follow RepairLastResult's parameter order.
        return RepairLastResult(
            storedAccountId,
            storedFinishedAt,
            storedTrigger,
            storedResult,
            storedAuthRefreshSucceeded,
            storedAbandonedUploadCount,
        )
    }
}
