/*
 * Renders one of three Compose layouts for a DiagnosisSummary when the instance is invoked inside
 * a composition, with the layout chosen by caseIndex. Index 0 lists the summary's issues under a
 * heading. Index 1 lists its label and value pairs. Any other index shows a status row: an icon
 * for the worst level, then the headline and the breakdown. The class keeps no state of its own
 * and reads the constructor's summary each time it composes.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.repair.DiagnosisSummary
import app.repair.DiagnosisSummaryIssue
import app.repair.DiagnosisSummaryKeyValue
import app.theme.AppColors

/**
 * Both constructor values are fixed for the instance's life, and every caseIndex other than 0 and
 * 1 falls through to the status row.
 */
class ChateauPanelContent(
    private val state: DiagnosisSummary,
    private val caseIndex: Int
) {
    @Composable
    operator fun invoke() {
        when (caseIndex) {
            0 -> {
                Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                    // The heading is drawn even when issues is empty, which leaves a titled
                    // section with no entries.
                    Text(text = "需要注意", color = AppColors.TextSecondary, fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold)
                    // Issues render in list order through IssueEntry, with 14 dp between the
                    // heading and each entry.
                    for (issue: DiagnosisSummaryIssue in state.issues) {
                        IssueEntry(issue)
                    }
                }
            }
            1 -> {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    for (keyValue: DiagnosisSummaryKeyValue in state.keyValues) {
                        // Each pair shows a smaller secondary label above a larger primary value,
                        // with 2 dp inside a pair and 10 dp between pairs; an empty keyValues
                        // gives an empty column.
                        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                            Text(text = keyValue.label, color = AppColors.TextSecondary, fontSize = 14.sp)
                            Text(text = keyValue.value, color = AppColors.TextPrimary, fontSize = 16.sp,
                                fontWeight = FontWeight.Medium)
                        }
                    }
                }
            }
            else -> {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // One worstLevel value drives the icon resource, its tint and its content
                    // description, so all three always describe the same level.
                    val status = state.worstLevel
                    Icon(
                        painter = painterResource(levelIcon(status)),
                        contentDescription = status.label,
                        modifier = Modifier.size(32.dp),
                        tint = levelColor(status)
                    )
                    // A fixed 12 dp gap separates the 32 dp icon from the text column.
                    Spacer(modifier = Modifier.width(12.dp))
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(text = state.headline, color = AppColors.TextPrimary, fontSize = 22.sp,
                            fontWeight = FontWeight.Bold)
                        Text(text = state.breakdown, color = AppColors.TextSecondary, fontSize = 16.sp)
                    }
                }
            }
        }
    }
}
