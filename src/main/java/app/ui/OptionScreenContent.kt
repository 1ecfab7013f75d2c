/*
 * Builds the settings screen in Compose: sync and general settings from the fragment, then a
 * shared content block given the fragment's nav controller. OtherSection adds a card whose first
 * row runs a task from the option fragment and whose other rows navigate by action id through
 * safeNavigate. OptionScreenContentItem's fragment is looked up from the current view, so the
 * section must be composed inside that fragment's view.
 */
package app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import app.core2.TaskRunner
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentManager
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import app.util3.FragmentUtils
import tw.zallevia.voler.R
import tw.zallevia.voler.fragments.OptionFragment

@Composable
internal fun OptionScreenContent(fragment: OptionFragment) {
    Column {
        fragment.showSyncSettings()
        fragment.showGeneralSettings()
        ContentHolder.instance.Content(fragment.findNavController(), currentComposer, 0)
    }
}

@Composable
internal fun OptionScreenContentItem(fragment: OptionFragment) {
    // remember keyed on the fragment keeps one TaskRunner across recompositions and creates a new
    // one only when the fragment changes.
    val content = remember(fragment) { TaskRunner(fragment, 0x11) }
    TextButton(onClick = { content() }) { BookComposables.fileManagerLambda.invoke(this, currentComposer, 0) }
}

/** ContentHolder's section, the settings' last: file management, support, contact us, diagnosis and about. */
@Composable
internal fun OtherSection(navController: NavController) {
    Column(modifier = Modifier.padding(top = 20.dp)) {
        Text(text = "其他", style = MaterialTheme.typography.titleMedium)
        Card(modifier = Modifier.padding(top = 10.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
            Column(modifier = Modifier.padding(horizontal = 10.dp)) {
                // findFragment throws IllegalStateException when the composing view belongs to no
                // fragment, so this section only works hosted in a fragment.
                OptionScreenContentItem(FragmentManager.findFragment(LocalView.current))
                HorizontalDivider()
                Link(navController, "服務支援", R.id.action_optionFragment_to_supportFragment)
                HorizontalDivider()
                Link(navController, "聯絡我們", R.id.action_optionFragment_to_contactUsFragment)
                HorizontalDivider()
                Link(navController, "資料診斷與修復", R.id.action_optionFragment_to_diagnosisFragment)
                HorizontalDivider()
                Link(navController, "關於", R.id.action_optionFragment_to_aboutFragment)
            }
        }
    }
}

@Composable
private fun Link(navController: NavController, label: String, actionId: Int) {
    // Each tap builds fresh directions with no arguments and navigates through safeNavigate rather
    // than calling navigate directly.
    TextButton(onClick = { FragmentUtils.safeNavigate(navController, ActionOnlyNavDirections(actionId)) }) {
        Text(label)
    }
}
