/*
 * Flips a book's collection membership through the queue store. Only when the store reports
 * success does it update the two Compose states, the favorite flag and the button label, so a
 * failed call leaves both unchanged.
 */
package app.ui

import androidx.compose.runtime.MutableState
import app.sync.ManagerProvider
import tw.zallevia.voler.models.CollectionBookItemModel

class FavoriteToggleTask(
    private val item: CollectionBookItemModel,
    private val favoriteState: MutableState<Boolean>,
    private val labelState: MutableState<String>
) {

    suspend operator fun invoke() {
        val siteId = item.siteId
        val bookId = item.bookId
        // The request asks for the opposite of the current state, e.g. a current false asks the
        // store to add.
        val isFavorite = !favoriteState.value
        val success = ManagerProvider.queueStore.toggleCollection(
            siteId = siteId,
            bookId = bookId,
            add = isFavorite
        )
        if (success) {
            favoriteState.value = !favoriteState.value
            labelState.value = if (favoriteState.value) "移除收藏" else "收藏"
        }
    }
}
