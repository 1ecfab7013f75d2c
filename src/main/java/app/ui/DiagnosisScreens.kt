/*
 * The repair overlay over DiagnosisFragment in plain Compose (confirm, running, unsent-data
 * decision, report, refusal). Written in place of the decompiled Compose output
 * (FragmentComposeLambda 3, util4 ShowFlowState and its panels).
 */
package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.book.AwaitingDecision
import app.book.CaptchaEventNone
import app.book.Confirming
import app.book.Finished
import app.book.Rejected
import app.book.RepairCheckViewModel

/** The repair overlay: what the repair will do, its progress, the unsent-data decision, its report or refusal. */
@Composable
fun RepairFlow(flow: RepairCheckViewModel, onClose: () -> Unit, onGoToBookshelf: () -> Unit) {
    val state by flow.stateFlow.collectAsState()
    Column(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface).verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        when (val s = state) {
            is Confirming -> {
                val c = s.confirmation
                Text(c.title, style = MaterialTheme.typography.titleLarge)
                Text(c.intro)
                if (c.repairItems.isNotEmpty()) Text("要修復的項目", fontWeight = FontWeight.Bold)
                c.repairItems.forEach { Text("● $it") }
                c.otherIssuesNote?.let { Text(it) }
                Text("修復會", fontWeight = FontWeight.Bold)
                c.willDo.forEach { Text("● $it") }
                Text("修復不會", fontWeight = FontWeight.Bold)
                c.willNotDo.forEach { Text("● $it") }
                if (c.warnings.isNotEmpty()) Text("警告", fontWeight = FontWeight.Bold, color = Color(0xFFB00020))
                c.warnings.forEach { Text(it, color = Color(0xFFB00020)) }
                Text("修復通常只需要幾秒鐘，完成前無法開啟書籍。", style = MaterialTheme.typography.bodySmall)
                Button(onClick = { ViewModelActionLambda(flow, 0).invoke() }, Modifier.fillMaxWidth()) { Text("開始修復") }
                OutlinedButton(onClick = onClose, Modifier.fillMaxWidth()) { Text("取消") }
            }
            is AwaitingDecision -> {
                val d = s.decision
                Text(d.title, style = MaterialTheme.typography.titleLarge)
                Text(d.message)
                d.lossLines.forEach { Text("● ${it.label} ${it.count} 筆") }
                Text(d.confirmTitle, fontWeight = FontWeight.Bold)
                Text(d.confirmMessage)
                Button(onClick = { ViewModelActionLambda(flow, 1).invoke() }, Modifier.fillMaxWidth()) { Text("稍後再試") }
                // 仍要修復: ConditionalContentLambda kind 1 clears the decision flag and runs the pending decision.
                val deciding = remember { mutableStateOf(true) }
                val repairAnyway = remember(flow) { ViewModelActionLambda(flow, 2) }
                ConditionalContentLambda(repairAnyway, deciding, Color(0xFFB00020).value.toLong(), 1).invoke(currentComposer, 0)
            }
            is Finished -> {
                val r = s.report
                Text("修復結果", style = MaterialTheme.typography.titleMedium)
                Text(r.headline, style = MaterialTheme.typography.titleLarge)
                Text(r.message)
                for (row in r.rows) {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        Text(row.label)
                        Text(row.value, color = if (row.isAttention) Color(0xFFB00020) else Color.Unspecified)
                    }
                }
                Text(r.rerunNote, style = MaterialTheme.typography.bodySmall)
                Button(onClick = onGoToBookshelf, Modifier.fillMaxWidth()) { Text("完成") }
            }
            is Rejected -> {
                Text("無法修復", style = MaterialTheme.typography.titleLarge)
                Text(s.message)
                Button(onClick = onClose, Modifier.fillMaxWidth()) { Text("關閉") }
            }
            else -> if (s === CaptchaEventNone.INSTANCE) {
                CircularProgressIndicator()
                Text("修復中…")
                Text("請稍候，不要關閉 App")
            }
        }
    }
}
