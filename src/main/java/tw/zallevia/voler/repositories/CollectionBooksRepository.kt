/*
 * Reads one page of books through CollectionManager and converts each stored entry into a
 * CollectionBookItemModel, falling back to an empty page when nothing is returned.
 */
package tw.zallevia.voler.repositories

import tw.zallevia.voler.cores.CollectionManager
import tw.zallevia.voler.models.CollectionBookItemModel
import tw.zallevia.voler.models.PagedModel

class CollectionBooksRepository {

    suspend fun getData(amount: Int, page: Int): PagedModel<CollectionBookItemModel>
    {
        // Returned when fetch gives null: no items, total 0, page 0.
        var hasData = PagedModel<CollectionBookItemModel>(emptyList(), 0, 0)

        // There is no try here, so any exception thrown by fetch reaches the caller.
        val collectionEntity = CollectionManager.getInstance().fetch(amount, page)
        collectionEntity?.let {
            val items =
                collectionEntity.books.map {
                    // Every item comes from the collection, so isInFavoriteList is always true;
                    // seqNo and creationTimestamp carry over as lastSeqNo and addedTimestamp.
                    CollectionBookItemModel(
                        seqNo = it.seqNo,
                        siteId = it.siteId,
                        bookId = it.bookId,
                        title = it.title,
                        articleAuthor = it.articleAuthor,
                        pictureAuthor = it.pictureAuthor,
                        translator = it.translator,
                        coverImageUrl = it.coverImageUrl,
                        creationTimestamp = it.creationTimestamp,
                        collected = true
                    )
                }
            // The total comes from the stored collection, while the page echoes the one requested.
            hasData = PagedModel<CollectionBookItemModel>(items, collectionEntity.total, page)
        }

        return hasData
    }
}
