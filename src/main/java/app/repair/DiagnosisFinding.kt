package app.repair

/**
 * 單一診斷項結論 — 給使用者的是這個，不是原始計數。
 */
data class DiagnosisFinding(
    val item: DiagnosisItem,
    val level: FetchMode,
    val remedy: RepairRemedy,
    val detail: String? = null,
    val preRepairWarning: String? = null,
    /** 此項因覆蓋限制無法檢測。 */
    val isCoverageLimit: Boolean = false,
) {
    /** The item's short title, as the repair confirmation lists it. */
    fun describe(): String = item.title

    /** [preRepairWarning] 不輸出原文。 */
    override fun toString(): String =
        "DiagnosisFinding(item=$item, level=$level, remedy=$remedy, detail=$detail, " +
            "preRepairWarning=${preRepairWarning?.let { "<redacted>" }}, isCoverageLimit=$isCoverageLimit)"
}
