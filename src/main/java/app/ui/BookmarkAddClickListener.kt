/*
 * On click, saves the bookmark through BookmarkManager, inserts it into the adapter's list at the
 * stored position, then refreshes the fragment's empty state and scrolls to the new row. A null
 * chapter or section is sent as 0, and a null chapter name as an empty string.
 */
package app.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.bookshelf.ui.BookmarkAdapter
import app.sync.BookmarkManager
import tw.zallevia.voler.database.bookmarks.Bookmarks
import tw.zallevia.voler.fragments.ViewerBookmarkFragment

class BookmarkAddClickListener(
    val bookmark: Bookmarks,
    val adapter: BookmarkAdapter,
    val position: Int,
    val fragment: ViewerBookmarkFragment
) : View.OnClickListener {

    override fun onClick(v: View) {
        BookmarkManager.addBookmark(
            bookmark.chapter ?: 0,
            bookmark.section ?: 0,
            bookmark.bookId,
            bookmark.pageIndex,
            bookmark.chapterName ?: ""
        )
        val items = adapter.bookmarks
        // coerceIn clamps the index to 0..size so the insert stays valid if the list has shrunk;
        // for example, position 7 on a 5-item list inserts at 5, the end.
        val index = position.coerceIn(0, items.size)
        items.add(index, bookmark)
        // The notify call follows the list change so the RecyclerView animates only the inserted
        // row.
        adapter.notifyItemInserted(index)
        fragment.updateEmptyState()
        (fragment.binding!!.bookmarkView as RecyclerView).scrollToPosition(index)
    }
}
