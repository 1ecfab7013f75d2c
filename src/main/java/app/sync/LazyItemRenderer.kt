package app.sync

import androidx.compose.runtime.Composer
import items.ItemSource
import tw.zallevia.voler.fragments.SearchFragment
import tw.zallevia.voler.protocols.TclSearchPayloadHitItem

/**
 * Lazy-list row content: kind 0 forwards the item to composable content,
 * any other kind draws a search hit.
 */
class LazyItemRenderer(
    val content: Any,
    val itemProvider: ItemSource,
    val kind: Int,
) : (Any, Int, Composer, Int) -> Any? {

    override fun invoke(
        p1: Any,
        p2: Int,
        p3: Composer,
        p4: Int,
    ): Any? {
        // Kind 0 expects a four-argument function in content; any other kind expects a
        // SearchFragment.
        when (kind) {
            0 -> {
                val itemProvider = itemProvider
                val index = p2
                @Suppress("UNCHECKED_CAST")
                val content = (content as (Any?, Any?, Composer, Int) -> Any?)
                val composer = p3
                var i = p4
                // Fold the scope and index change flags into the dirty mask
                if ((p4 and 6) == 0) {
                    // Example: with p4 = 0 and p1 changed, i becomes 4; if unchanged, 2.
                    i = (if (composer.changed(p1)) 4 else 2) or p4
                }
                if ((p4 and 0x30) == 0) {
                    i = i or (if (composer.changed(index)) 32 else 16)
                }
                // Skips only when bits 2 and 16 (p1 and index unchanged) are set, bit 1 is clear,
                // and the composer allows skipping.
                if ((i and 0x93) == 146 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val item = itemProvider.itemAt(index)
                    // Masking with 0xe keeps only bits 2, 4 and 8 for the content call.
                    content.invoke(p1, item, composer, i and 0xe)
                }
            }
            else -> {
                val itemProvider = itemProvider
                val index2 = p2
                // Throws ClassCastException if content is not a SearchFragment.
                val content2 = (content as SearchFragment)
                val composer2 = p3
                var i2 = p4
                if ((p4 and 0x30) == 0) {
                    i2 = i2 or (if (composer2.changed(index2)) 32 else 16)
                }
                // Only the index flags count here; p1 is never checked for changes.
                if ((i2 and 0x91) == 144 && composer2.skipping) {
                    composer2.skipToGroupEnd()
                } else {
                    val hitItem = itemProvider.itemAt(index2) as TclSearchPayloadHitItem
                    // Passes 0 as the flags, so ResultItem gets no change information.
                    content2.ResultItem(hitItem, composer2, 0)
                }
            }
        }
        return Unit
    }
}
