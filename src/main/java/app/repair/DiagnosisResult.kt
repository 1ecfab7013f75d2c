/*
 * Bundles diagnosis facts, findings and report text; activeFindings refilters findings on every
 * access, dropping coverage-limit entries.
 */
package app.repair

data class DiagnosisResult(
    val facts: DiagnosisFacts,
    val findings: List<DiagnosisFinding>,
    val reportText: String,
) {
    /** 不含覆盖限制条目的问题条目。 */
    val activeFindings: List<DiagnosisFinding>
        get() = findings.filter { !it.isCoverageLimit }
}
