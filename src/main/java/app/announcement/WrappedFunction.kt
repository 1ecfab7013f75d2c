/*
 * Acts as a one-argument function whose branch is chosen by selector: 0 tests a site id, 1 fills a
 * lazy grid, and any other value runs a bookshelf query. Each branch casts the stored values and
 * the argument to its own types, so values that don't match the selector fail only when invoked.
 */
package app.announcement

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.State
import androidx.paging.compose.LazyPagingItems
import androidx.sqlite.SQLiteConnection
import app.ui.CategoryItemRenderer
import app.ui.ComposeContentRenderer
import tw.zallevia.voler.database.bookshelf.BookshelfDao_Impl
import tw.zallevia.voler.fragments.CategoryBookFragment

/** Three functions in one class, picked by [selector]: a site filter, a grid's content and a bookshelf query. */
class WrappedFunction(private val first: Any?, private val second: Any?, private val third: Any?, private val selector: Int) : (Any?) -> Any? {
    /**
     * Puts the DAO in the second slot, where the query branch reads it as the receiver.
     */
    constructor(txHolderClass: BookshelfDao_Impl, first: String, third: String) : this(first, txHolderClass, third, 2)
    override fun invoke(p1: Any?): Any? = when (selector) {
        0 -> using(p1 as String)
        1 -> fillGrid(p1 as LazyGridScope)
        else -> queryAllBySiteAndBookId(p1 as SQLiteConnection)
    }

    /**
     * True only when siteId differs from first, is contained in the second list, and the third
     * lookup returns false for it.
     */
    private fun using(siteId: String): Boolean {
        return siteId != first
                && (second as List<*>).contains(siteId)
                && !((third as ScaledLookup).invoke(siteId) as Boolean)
    }

    private fun fillGrid(scope: LazyGridScope) {
        val header = ComposeContentRenderer(second as State<*>, 0)
        // The header spans the whole row, above the books.
        scope.item(span = { GridItemSpan(maxLineSpan) }) { header(this) }
        val item = CategoryItemRenderer(third as CategoryBookFragment, 2)
        val books = first as LazyPagingItems<*>
        scope.items(books.itemCount) { item.Content(this, books[it]) }
    }

    private fun queryAllBySiteAndBookId(connection: SQLiteConnection): Any? =
        BookshelfDao_Impl.queryAllBySiteAndBookId(second as BookshelfDao_Impl, first as String, third as String, connection)
}
