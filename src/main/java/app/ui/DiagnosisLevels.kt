package app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.repair.DiagnosisSummaryIssue
import app.repair.FetchMode
import tw.zallevia.voler.R

/** A diagnosis level's status icon: a check when all is well, a warning otherwise. */
fun levelIcon(level: FetchMode): Int = if (level == FetchMode.NORMAL) R.drawable.base_check_circle_24px else R.drawable.ic_warning

fun levelColor(level: FetchMode): Color = when (level) {
    FetchMode.ABNORMAL -> Color(0xFFB00020)
    FetchMode.WARNING -> Color(0xFFE65100)
    else -> Color.Unspecified
}

/** One issue of the summary: what is seen, how much, and what to do. */
@Composable
fun IssueEntry(issue: DiagnosisSummaryIssue) {
    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text(issue.phenomenon, fontWeight = FontWeight.Bold, color = levelColor(issue.level))
        issue.quantity?.let { Text(it) }
        Text(issue.action, style = MaterialTheme.typography.bodySmall)
    }
}
