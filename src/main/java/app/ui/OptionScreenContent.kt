package app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.Column
import androidx.navigation.fragment.findNavController
import tw.zallevia.voler.fragments.OptionFragment

@Composable
internal fun OptionScreenContent(fragment: OptionFragment) {
    // The sections are stacked in this order.
    Column {
        fragment.showSyncSettings(0)
        fragment.showGeneralSettings(0)
        QueueStore.Content(fragment.findNavController())
    }
}

@Composable
internal fun OptionScreenContentItem(fragment: OptionFragment) {
    // Keyed on the fragment, so the click handler is rebuilt only when the fragment changes.
    val content = remember(fragment) { TaskRunner(fragment, 0x11) }
    R.W_2.g(onClick = content, content = BookComposables.lambda4)
}
