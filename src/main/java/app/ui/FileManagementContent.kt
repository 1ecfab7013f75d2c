/*
 * Draws the file-management screen for a fragment's view model. Kind 0 draws it bare, and any
 * other kind wraps the kind-0 content in MaterialTheme, so the recursion stops after one level.
 */
package app.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import app.screen.FragmentUtils
import tw.zallevia.voler.fragments.FileManagementFragment

class FileManagementContent(
    val fragment: FileManagementFragment,
    val kind: Int,
) {

    @Composable
    operator fun invoke() {
        when (kind) {
            0 -> {
                FragmentUtils.FileManagementScreen(fragment.viewModel)
            }
            else -> {
                MaterialTheme {
                    FileManagementContent(fragment, 0)()
                }
            }
        }
    }
}
