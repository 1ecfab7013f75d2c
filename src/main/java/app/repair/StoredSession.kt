/*
 * Gson target for the stored repair session, with every field nullable so missing JSON keys don't
 * break parsing. toRepairSession rebuilds a RepairSession and returns null when a required field
 * is absent or a raw string matches no enum value. Only authRefreshSucceeded may stay null in the
 * result.
 */
package app.repair

import com.google.gson.annotations.SerializedName

/** 读取时的容错 DTO：存 action.rawValue，反序列化回枚举；任一枚举无法识别即视为无会话。 */
data class StoredSession(
    @SerializedName("accountId") val accountId: String?,
    @SerializedName("trigger") val trigger: String?,
    @SerializedName("stage") val stage: String?,
    @SerializedName("startedAt") val startedAt: Long?,
    @SerializedName("authRefreshSucceeded") val authRefreshSucceeded: Boolean?,
    @SerializedName("abandonedUploadCount") val abandonedUploadCount: Int?,
    @SerializedName("clearedItems") val clearedItems: List<String>?,
) {
    /** 必需字段缺失或枚举无法识别 → null（视为无会话）。 */
    fun toRepairSession(): RepairSession? {
        // A missing list rejects the whole record. The return null inside map leaves
        // toRepairSession itself, so one unknown action string rejects the session instead of
        // being skipped; duplicates collapse in toSet.
        val rawActions = this.clearedItems ?: return null
        val actions = rawActions.map { raw ->
            RepairAction.entries.firstOrNull { it.rawValue == raw } ?: return null
        }.toSet()

        return RepairSession(
            accountId = this.accountId ?: return null,
            trigger = RepairTrigger.fromRaw(this.trigger) ?: return null,
            stage = this.stage?.let {
                // Stage is matched by rawValue against RepairStage.entries, while trigger relies
                // on RepairTrigger.fromRaw; either miss yields null.
                RepairStage.entries.firstOrNull { stage -> stage.rawValue == it }
            } ?: return null,
            startedAt = this.startedAt ?: return null,
            authRefreshSucceeded = this.authRefreshSucceeded,
            abandonedUploadCount = this.abandonedUploadCount ?: return null,
            clearedItems = actions,
        )
    }
}
