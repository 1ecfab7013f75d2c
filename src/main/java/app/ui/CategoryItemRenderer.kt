/*
 * Draws one lazy-grid cell of category books by passing the item to the owning fragment's own
 * renderer. The value of kind chooses the fragment type: 0 for BookPublisherFragment, 1 for
 * BookSeriesFragment, and any other value for CategoryBookFragment.
 */
package app.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.fragment.app.Fragment
import tw.zallevia.voler.fragments.BookPublisherFragment
import tw.zallevia.voler.fragments.BookSeriesFragment
import tw.zallevia.voler.fragments.CategoryBookFragment
import tw.zallevia.voler.protocols.TclCategoryBooksItem

class CategoryItemRenderer(
    private val fragment: Fragment,
    val kind: Int
) {

    // Each branch draws one grid cell; a null (not yet loaded) item draws nothing.
    @Composable
    fun Content(scope: LazyGridItemScope, item: Any?) {
        // The fragment must be of the type that kind implies, or the cast throws
        // ClassCastException; the item cast is nullable, so null passes through.
        when (kind) {
            0 -> {
                val book = item as TclCategoryBooksItem?
                (fragment as BookPublisherFragment).RenderPublisherBook(book)
            }
            1 -> {
                val book = item as TclCategoryBooksItem?
                (fragment as BookSeriesFragment).RenderSeriesBook(book)
            }
            else -> {
                val book = item as TclCategoryBooksItem?
                (fragment as CategoryBookFragment).ItemContent(book)
            }
        }
    }
}
