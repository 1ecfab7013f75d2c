package app.repair

/** 关键信息行。 */
data class DiagnosisSummaryKeyValue(
    val label: String,
    val value: String,
)
