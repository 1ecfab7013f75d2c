package app.repair

/** 诊断紧凑摘要结构化模型。 */
data class DiagnosisSummary(
    val headline: String,
    val breakdown: String,
    val worstLevel: FetchMode,
    val isHealthy: Boolean,
    val keyValues: List<DiagnosisSummaryKeyValue>,
    val issues: List<DiagnosisSummaryIssue>,
    /** 元信息行。 */
    val metaLines: List<String>,
)
