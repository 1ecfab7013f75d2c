/*
 * Picks one of two fragment composables by index: 0 renders the sync status for shelfState, and
 * any other value renders the errors container for rentState.
 */
package app.ui

import androidx.compose.runtime.Composable
import tw.zallevia.voler.fragments.BookshelfFragment

class BookshelfListContent2(
    val fragment: BookshelfFragment,
    val index: Int
) {
    @Composable
    operator fun invoke() {
        when (index) {
            0 -> {
                fragment.renderSyncStatus(fragment.shelfState)
            }
            else -> {
                fragment.ErrorsContainer(fragment.rentState)
            }
        }
    }
}
