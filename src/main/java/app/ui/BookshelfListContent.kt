package app.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.paging.compose.LazyPagingItems
import tw.zallevia.voler.fragments.BookshelfFragment

/**
 * Mode 0 and every other mode build the same list, a header item followed by one row per item, and
 * differ only in the renderer variant passed in.
 */
class BookshelfListContent(
    val mode: Int,
    val viewModel: LazyPagingItems<*>,
    val fragment: BookshelfFragment
) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
        when (mode) {
            0 -> {
                val itemsScope = BookCountItemRenderer(fragment, 0)
                scope.item { itemsScope(this) }
                val state = viewModel
                // The row count comes from the paged items at this moment.
                val count = state.itemCount
                val itemRenderer = CollectionItemsRenderer(0, state, fragment)
                scope.items(count) { itemRenderer(this, it) }
            }
            else -> {
                val itemsScope = BookCountItemRenderer(fragment, 1)
                scope.item { itemsScope(this) }
                val state = viewModel
                val count = state.itemCount
                val itemRenderer = CollectionItemsRenderer(1, state, fragment)
                scope.items(count) { itemRenderer(this, it) }
            }
        }
    }
}
