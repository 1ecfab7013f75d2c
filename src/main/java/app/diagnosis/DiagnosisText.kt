/*
 * How one finding is shown: its group in the summary, its title and its detail line.
 */
package app.diagnosis

import app.repair.DiagnosisCategory
import app.repair.DiagnosisFacts
import app.repair.DiagnosisFinding
import app.repair.FetchMode
import app.repair.RepairRemedy

/** Same order as RepairCheckViewModel's actions: INDETERMINATE first, then the remedy, REPORT split by level. */
fun categoryOf(finding: DiagnosisFinding): DiagnosisCategory = when {
    finding.level == FetchMode.INDETERMINATE -> DiagnosisCategory.INFORMATIONAL
    finding.remedy == RepairRemedy.AUTOMATIC -> DiagnosisCategory.AUTOMATIC
    finding.remedy == RepairRemedy.CLEANUP -> DiagnosisCategory.CLEANUP
    finding.remedy == RepairRemedy.USER_ACTION -> DiagnosisCategory.USER_ACTION
    finding.level == FetchMode.ABNORMAL -> DiagnosisCategory.REPORT
    else -> DiagnosisCategory.INFORMATIONAL
}

fun displayTitle(finding: DiagnosisFinding): String = "${finding.item.title}：${finding.level.label}"

fun displayDetail(finding: DiagnosisFinding, facts: DiagnosisFacts): String? = findingDetail(finding, facts)

/** The finding's own detail line, if it has one. */
fun findingDetail(finding: DiagnosisFinding, facts: DiagnosisFacts): String? =
    finding.detail?.takeIf { it.isNotEmpty() }
