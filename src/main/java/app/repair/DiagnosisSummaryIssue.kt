package app.repair

/** 一条问题。 */
data class DiagnosisSummaryIssue(
    val item: NewsBodyView,
    val level: FetchMode,
    val advice: DiagnosisAdvice,
    val phenomenon: String,
    val quantity: String?,
    val action: String,
)
