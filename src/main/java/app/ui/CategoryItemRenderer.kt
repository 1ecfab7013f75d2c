package app.ui

import app.function.QuaternaryFunction
import tw.zallevia.voler.fragments.BookPublisherFragment
import tw.zallevia.voler.fragments.BookSeriesFragment
import tw.zallevia.voler.fragments.CategoryBookFragment
import tw.zallevia.voler.protocols.TclCategoryBooksItem

/**
 * The three branches differ only in the render method called, so the fragment's type must match
 * kind.
 */
class CategoryItemRenderer(
    private val fragment: androidx.fragment.app.D,
    val kind: Int
) : QuaternaryFunction<Any?, Any?, Any?, Any?, Any?> {

    // Each branch skips the item when it is unchanged and the composer allows skipping
    override fun invoke(scope: Any?, item: Any?, composer: Any?, changed: Any?): Any? =
        when (kind) {
            0 -> {
                val book = item as TclCategoryBooksItem
                val composition = composer as U.o_2
                var flags = (changed as Number).toInt()
                // When bits 0x30 are both clear, one is filled in from composition.f(book): 32
                // when it returns true, 16 otherwise.
                if ((flags and 0x30) == 0) {
                    flags = flags or (if (composition.f(book)) 32 else 16)
                }
                // Masking with 0x91 keeps bits 0x80, 0x10 and 0x01. The result equals 144 only
                // when 0x80 and 0x10 are set and 0x01 is clear.
                if ((flags and 0x91) == 144 && composition.z()) {
                    composition.N()
                } else {
                    (fragment as BookPublisherFragment).RenderPublisherBook(
                        book,
                        composition,
                        (flags shr 3) and 0xe,
                    )
                }
                Unit
            }
            1 -> {
                val book = item as TclCategoryBooksItem
                val composition = composer as U.o_2
                var flags = (changed as Number).toInt()
                if ((flags and 0x30) == 0) {
                    flags = flags or (if (composition.f(book)) 32 else 16)
                }
                if ((flags and 0x91) == 144 && composition.z()) {
                    composition.N()
                } else {
                    (fragment as BookSeriesFragment).RenderSeriesBook(
                        book,
                        composition,
                        (flags shr 3) and 0xe,
                    )
                }
                Unit
            }
            else -> {
                val book = item as TclCategoryBooksItem
                val composition = composer as U.o_2
                var flags = (changed as Number).toInt()
                if ((flags and 0x30) == 0) {
                    flags = flags or (if (composition.f(book)) 32 else 16)
                }
                if ((flags and 0x91) == 144 && composition.z()) {
                    composition.N()
                } else {
                    (fragment as CategoryBookFragment).ItemContent(
                        book,
                        composition,
                        (flags shr 3) and 0xe,
                    )
                }
                Unit
            }
        }
}
