/*
 * The diagnosis screens in plain Compose: the checks and their findings (DiagnosisFragment) and the
 * full report text (DiagnosisReportFragment). Written in place of the decompiled Compose output
 * (FragmentComposeLambda 3/4, FragmentContentLambda 5).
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
import app.book.FinishedResult
import app.book.Rejected
import app.book.RepairCheckViewModel
import app.collections.CallbackDispatcher
import app.core2.ActionDispatcher
import tw.zallevia.voler.fragments.DiagnosisFragment
import tw.zallevia.voler.fragments.DiagnosisReportFragment

/** The checks and their findings, with the repair and report buttons. */
@Composable
fun DiagnosisScreen(fragment: DiagnosisFragment) {
    val viewModel = fragment.viewModel
    val state by viewModel.publicStatus.collectAsState()
    val finished = state as? FinishedResult
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (finished == null) {
            CircularProgressIndicator()
            Text("正在檢查…")
            return@Column
        }
        val summary = finished.summary
        // The status header, the key values and the issues (ChateauPanelContent's three panels).
        ChateauPanelContent(summary, 2)()
        ChateauPanelContent(summary, 1)()
        ChateauPanelContent(summary, 0)()
        Button(onClick = { ViewModelCallback(viewModel, 1).invoke() }, Modifier.fillMaxWidth()) { Text("修復資料") }
        OutlinedButton(onClick = { ActionDispatcher(9, CallbackDispatcher(fragment, 22), finished).invoke() }, Modifier.fillMaxWidth()) {
            Text("檢閱完整報告")
        }
        OutlinedButton(onClick = { ViewModelCallback(viewModel, 0).invoke() }, Modifier.fillMaxWidth()) {
            SignInComposables.recheckLambda.invoke(this, currentComposer, 0)
        }
        for (line in summary.metaLines) Text(line, style = MaterialTheme.typography.bodySmall)
    }
}

/** The full report text, with a button that copies it. */
@Composable
fun DiagnosisReportScreen(fragment: DiagnosisReportFragment, reportText: String) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Button(onClick = { ActionDispatcher(10, fragment, reportText).invoke() }, Modifier.fillMaxWidth()) { Text("複製報告") }
        Text(reportText, style = MaterialTheme.typography.bodySmall)
    }
}
