package app.ui

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import app.core2.TaskRunner
import androidx.compose.foundation.layout.Column
import androidx.navigation.fragment.findNavController
import tw.zallevia.voler.fragments.OptionFragment

@Composable
internal fun OptionScreenContent(fragment: OptionFragment) {
    // The sections are stacked in this order.
    Column {
        fragment.showSyncSettings()
        fragment.showGeneralSettings()
        QueueStore.Content(fragment.findNavController())
    }
}

@Composable
internal fun OptionScreenContentItem(fragment: OptionFragment) {
    // Keyed on the fragment, so the click handler is rebuilt only when the fragment changes.
    val content = remember(fragment) { TaskRunner(fragment, 0x11) }
    TextButton(onClick = { content() }) { BookComposables.fileManagerLambda.invoke(this, currentComposer, 0) }
}
