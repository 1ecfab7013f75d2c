/*
 * Requests the collection page with arguments 60 and 1 and stores the result's total in the
 * fragment's pageCount.
 */
package app.ui

import app.telsaren.BookRepository
import tw.zallevia.voler.fragments.BookshelfFragment

class BookshelfCountLoader(
    private val bookshelfFragment: BookshelfFragment,
    private val repository: BookRepository
) {
    suspend fun load() {
        bookshelfFragment.pageCount = repository.fetchCollectionPage(60, 1).total
    }
}
