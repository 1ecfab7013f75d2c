package app.ui

import androidx.compose.runtime.Composable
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

// Out of the build for now: waits on TaskRunner kind 0x11 and BookComposables.lambda4 (held by no file)
// @Composable
// internal fun OptionScreenContentItem(fragment: OptionFragment) {
//     // Keyed on the fragment, so the click handler is rebuilt only when the fragment changes.
//     val content = remember(fragment) { TaskRunner(fragment, 0x11) }
//     R.W_2.g(onClick = content, content = BookComposables.lambda4)
// }
