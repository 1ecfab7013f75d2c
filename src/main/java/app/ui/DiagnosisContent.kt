/*
 * The diagnosis screen's composables. DiagnosisContent follows the view model's status and, once a
 * FinishedResult arrives, lays out three summary cards and two action panels through
 * DiagnosisPanels, which in turn calls DiagnosisCard, RepairButton and ReportPanel from here.
 * DiagnosisReport is a separate screen that shows the full report text under a copy button whose
 * label depends on a remembered copied flag.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.book.FinishedResult
import app.collections.CallbackDispatcher
import app.core2.ActionDispatcher
import app.repair.DiagnosisSummary
import tw.zallevia.voler.fragments.DiagnosisFragment

/**
 * The diagnosis screen (FragmentContentLambda kind 5): a progress note while the checks run, then
 * the summary's status, key values and issues in cards, the repair button, the report panel and
 * the recheck button.
 */
@Composable
fun DiagnosisContent(fragment: DiagnosisFragment) {
    val viewModel = fragment.viewModel
    // collectAsState recomposes the screen on each emission of publicStatus.
    val state by viewModel.publicStatus.collectAsState()
    // Any status other than a FinishedResult gives null here, which keeps the progress view below.
    val finished = state as? FinishedResult
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        if (finished == null) {
            CircularProgressIndicator()
            Text("正在檢查…")
            // This returns only from the Column's content, so nothing after it is composed until a
            // result is present.
            return@Column
        }
        val summary = finished.summary
        // summaryPanel maps kind 0 to the status header, 1 to the key values and 2 to the issues,
        // so this loop draws them in that order.
        for (kind in 0..2) {
            DiagnosisPanels.card(panelContent(summary, kind), currentComposer, 0)
        }
        // Remembering the callback per view model keeps the same instance across recompositions,
        // so actionPanel's changed(action) check can let the repair panel skip.
        val repair = remember(viewModel) { ViewModelCallback(viewModel, 1) }
        DiagnosisPanels.actionPanel(summary, repair, 0, currentComposer, 0)
        // The key includes finished, so each new result builds a new dispatcher bound to that
        // result.
        val report = remember(fragment, finished) { ActionDispatcher(9, CallbackDispatcher(fragment, 22), finished) }
        // Kind 1 selects ReportPanel, which shows the meta lines and the full-report button.
        DiagnosisPanels.actionPanel(summary, report, 1, currentComposer, 0)
        // Kind 0 of ViewModelCallback is the recheck, while kind 1 above is the repair.
        val recheck = remember(viewModel) { ViewModelCallback(viewModel, 0) }
        OutlinedButton(onClick = { recheck.invoke() }, Modifier.fillMaxWidth()) {
            SignInComposables.recheckLambda.invoke(this, currentComposer, 0)
        }
    }
}

/** A summary panel as a card's content, kept per summary and kind. */
@Composable
private fun panelContent(summary: DiagnosisSummary, kind: Int): ComposableLambda =
    rememberComposableLambda(-1717428830 - kind, true, { _: ColumnScope, composer: androidx.compose.runtime.Composer, _: Int ->
        DiagnosisPanels.summaryPanel(summary, kind, composer, 0)
    })

/** The diagnosis screen's card around a panel. */
@Composable
fun DiagnosisCard(content: @Composable ColumnScope.() -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        // The content lambda runs in the inner Column's scope, so its items get the 16 dp padding.
        Column(Modifier.padding(16.dp), content = content)
    }
}

/**
 * A full-width button that runs onRepair and ignores its return value.
 */
@Composable
fun RepairButton(onRepair: () -> Any?) {
    Button(onClick = { onRepair() }, Modifier.fillMaxWidth()) { Text("修復資料") }
}

/** The summary's meta lines and the button that opens the full report. */
@Composable
fun ReportPanel(summary: DiagnosisSummary, onReport: () -> Any?) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton(onClick = { onReport() }, Modifier.fillMaxWidth()) { Text("檢閱完整報告") }
        // An empty metaLines list leaves only the button.
        for (line in summary.metaLines) Text(line, style = MaterialTheme.typography.bodySmall)
    }
}

/** The full report text, with a button that copies it (FragmentComposeLambda kind 4). */
@Composable
fun DiagnosisReport(reportText: String, onCopy: () -> Any?) {
    // The flag survives recompositions, so once set it stays true while the screen stays in
    // composition.
    val copied = remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // onCopy runs before the flag is set. ComposeContentRenderer kind 2 reads the flag to pick
        // the button's label.
        Button(onClick = { onCopy(); copied.value = true }, Modifier.fillMaxWidth()) { ComposeContentRenderer(copied, 2)(this) }
        Text(reportText, style = MaterialTheme.typography.bodySmall)
    }
}
