package app.bookshelf.ui

import android.content.Intent
import androidx.fragment.app.Fragment
import app.sync.TimeSyncService
import tw.zallevia.voler.EpubViewerActivity
import tw.zallevia.voler.PdfViewerActivity
import tw.zallevia.voler.database.bookshelf.Bookshelf
import tw.zallevia.voler.enums.BookFormat
import tw.zallevia.voler.models.TelsaRenModel
import tw.zallevia.voler.repositories.TelsaRenRepository

/**
 * Starts the reader of a bookshelf book. Built as (adapter, book) it takes the book's profile and
 * starts the reader its format names; built as (book, adapter) it takes the open-book result and,
 * on success, loads the profile and does the same.
 */
class BookOpenCallback(
    private val book: Bookshelf,
    private val adapter: MultiTypeListAdapter,
) : StatusCallback, (TelsaRenModel?) -> Unit {

    constructor(adapter: MultiTypeListAdapter, book: Bookshelf) : this(book, adapter)

    override fun invoke(success: Boolean) {
        if (success) TelsaRenRepository(book.bookId).getData(BookOpenCallback(adapter, book))
    }

    override fun invoke(profile: TelsaRenModel?) {
        if (profile == null) return
        val context = (adapter.state as Fragment).context ?: return
        // A page-image book opens in the PDF reader, every other format in the EPUB reader.
        val reader = if (profile.format == BookFormat.Pdf) PdfViewerActivity::class.java else EpubViewerActivity::class.java
        val intent = Intent(context, reader)
            .putExtra("seqNo", book.seqNo)
            .putExtra("id", book.bookId)
            .putExtra("startTimestamp", TimeSyncService.instance.now().toInt().toLong())
        context.startActivity(intent)
    }
}
