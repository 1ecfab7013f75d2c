package app.sync

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.paging.compose.LazyPagingItems
import tw.zallevia.voler.fragments.SearchFragment
import tw.zallevia.voler.protocols.TclSearchPayloadHitItem

/**
 * Lazy-list row content: kind 0 forwards the item to composable content,
 * any other kind draws a search hit.
 */
class LazyItemRenderer(
    val content: Any,
    val itemProvider: LazyPagingItems<*>,
    val kind: Int,
) {

    @Composable
    fun Content(
        p1: LazyItemScope,
        p2: Int,
    ) {
        // Kind 0 expects a two-argument composable in content; any other kind expects a
        // SearchFragment.
        when (kind) {
            0 -> {
                val itemProvider = itemProvider
                val index = p2
                @Suppress("UNCHECKED_CAST")
                val content = (content as @Composable (Any?, Any?) -> Unit)
                // Reading the item reports the access to Paging, which loads further pages.
                val item = itemProvider[index]
                content.invoke(p1, item)
            }
            else -> {
                val itemProvider = itemProvider
                val index2 = p2
                // Throws ClassCastException if content is not a SearchFragment.
                val content2 = (content as SearchFragment)
                val hitItem = itemProvider[index2] as TclSearchPayloadHitItem?
                content2.ResultItem(hitItem)
            }
        }
    }
}
