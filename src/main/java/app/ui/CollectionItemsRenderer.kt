/*
 * Renders a single paged list item, and index selects both the item type expected from the paging
 * source and the fragment composable that draws it.
 */
package app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.paging.compose.LazyPagingItems
import tw.zallevia.voler.fragments.BookshelfFragment
import tw.zallevia.voler.models.CollectionBookItemModel
import tw.zallevia.voler.protocols.TclRentingListPayloadItem

class CollectionItemsRenderer(
    val index: Int,
    val itemProvider: LazyPagingItems<*>,
    val fragment: BookshelfFragment
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, itemIndex: Int) {
        when (index) {
            0 -> {
                // For index 0, items are cast to CollectionBookItemModel, so a paging source
                // holding another type throws ClassCastException. LazyPagingItems.get also prompts
                // the pager to load around itemIndex.
                val item = itemProvider.get(itemIndex) as CollectionBookItemModel
                fragment.CollectionContainer(item)
            }
            else -> {
                // Any other index expects TclRentingListPayloadItem rows, which SortContainer
                // draws.
                val item = itemProvider.get(itemIndex) as TclRentingListPayloadItem
                fragment.SortContainer(item)
            }
        }
    }
}
