package app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.list.ItemSource
import tw.zallevia.voler.fragments.BookshelfFragment
import tw.zallevia.voler.models.CollectionBookItemModel
import tw.zallevia.voler.protocols.TclRentingListPayloadItem

class CollectionItemsRenderer(
    val index: Int,
    val itemProvider: ItemSource,
    val fragment: BookshelfFragment
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, itemIndex: Int) {
        when (index) {
            0 -> {
                // The cast throws ClassCastException on any other item type. Index 0 must be
                // paired with a source of CollectionBookItemModel, and other indexes with
                // TclRentingListPayloadItem.
                val item = itemProvider.get(itemIndex) as CollectionBookItemModel
                fragment.renderCollectionItem(item)
            }
            else -> {
                val item = itemProvider.get(itemIndex) as TclRentingListPayloadItem
                fragment.renderRentingItem(item)
            }
        }
    }
}
