package app.book

import app.sync.FootprintUtil
import tw.zallevia.voler.database.bookshelf.Bookshelf

/**
 * The bookshelf's sort orders: built on the footprints, the most recently read (else borrowed)
 * first; kind 7 by borrowing time, oldest first; kind 9 newest first.
 */
internal class RentalComparator private constructor(
    private val kind: Int,
    private val footprints: FootprintUtil?,
) : Comparator<Bookshelf> {

    constructor(footprints: FootprintUtil) : this(0, footprints)

    constructor(kind: Int) : this(kind, null)

    override fun compare(a: Bookshelf, b: Bookshelf): Int = when (kind) {
        7 -> a.effectiveTimestamp.compareTo(b.effectiveTimestamp)
        9 -> b.effectiveTimestamp.compareTo(a.effectiveTimestamp)
        else -> lastUpdate(b).compareTo(lastUpdate(a))
    }

    /** The book's last footprint time for the signed-in user, or its borrowing time. */
    private fun lastUpdate(book: Bookshelf): Long {
        val userId = FootprintUtil.currentUserId() ?: return book.effectiveTimestamp
        val footprint = FootprintUtil.footprintsDao().getById(userId, book.bookId)
        return footprint?.lastUpdate?.toLong() ?: book.effectiveTimestamp
    }
}
