package app.repair

/** 一条问题。 */
data class DiagnosisSummaryIssue(
    val item: DiagnosisItem,
    val level: FetchMode,
    val advice: DiagnosisCategory,
    val phenomenon: String,
    val quantity: String?,
    val action: String,
)
