package tw.zallevia.voler.browse

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bookshelf.ui.BookViewHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import tw.zallevia.voler.book.BookScreenBase
import tw.zallevia.voler.fragments.BookFragment
import tw.zallevia.voler.fragments.ExhibitionFragment

/**
 * Job 34 from the app's start against the stub server: the reader of "north" taps the bottom
 * navigation's exhibition tab on the library home, sees the first theme with its books and opens
 * one on the book screen.
 */
class ExhibitionTest : BookScreenBase() {
    private val exhibition get() = top as ExhibitionFragment
    private fun cells(): List<BookViewHolder> = exhibition.binding!!.recyclerView.let { rv ->
        (0 until rv.childCount).mapNotNull { rv.getChildViewHolder(rv.getChildAt(it)) as? BookViewHolder }
    }

    @Test fun exhibitionShowsItsBooksAndOneOpensTheBookScreen() {
        session.run("tap main_bottom_nav:tab_exhibition")
        until { top is ExhibitionFragment && cells().size == 3 }
        assertEquals("MainActivity > ExhibitionFragment#exhibitionFragment", session.where())
        val b = exhibition.binding!!
        assertEquals("主題書展", b.subtitleText.text.toString())
        assertEquals("夏日閱讀", b.titleText.text.toString())
        assertEquals("夏日閱讀", exhibition.optionsBinding!!.themeLabel.text.toString())
        val titles = cells().map { it.title.text.toString() }
        println("[test] exhibition books $titles")
        val second = cells().last()
        second.cover.performClick()
        until { (top as? BookFragment)?.bookId == "EB0002" }
    }
}
