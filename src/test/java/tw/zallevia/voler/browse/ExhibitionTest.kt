package tw.zallevia.voler.browse

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bookshelf.ui.BookViewHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog
import tw.zallevia.voler.book.BookScreenBase
import tw.zallevia.voler.fragments.BookFragment
import tw.zallevia.voler.fragments.ExhibitionFragment

/**
 * Job 34 from the app's start against the stub server: the reader of "north" taps the bottom
 * navigation's exhibition tab on the library home, sees the first theme's header and books, switches
 * to the creators and opens one of the first creator's books on the book screen.
 */
class ExhibitionTest : BookScreenBase() {
    private val exhibition get() = top as ExhibitionFragment
    private fun cells(): List<BookViewHolder> = exhibition.binding!!.recyclerView.let { rv ->
        (0 until rv.childCount).mapNotNull { rv.getChildViewHolder(rv.getChildAt(it)) as? BookViewHolder }
    }

    @Test fun exhibitionShowsItsBooksAndOneOpensTheBookScreen() {
        session.run("tap main_bottom_nav:tab_exhibition")
        until { top is ExhibitionFragment && exhibition.adapter?.itemCount == 4 }
        // The theme's header comes first: the conspicuous book's cover and title and the theme's
        // intro, which 展開 shows whole.
        val o = exhibition.optionsBinding!!
        until { o.coverImage.isShown && o.titleText.text.toString() == "港口的風" && o.descriptionText.isShown }
        assertEquals("適合夏天的書", o.descriptionText.text.toString())
        session.run("tap 展開")
        until { o.descriptionText.maxLines == 999 && o.errorText.text.toString() == "收合" }
        // The reader scrolls down to its books.
        exhibition.binding!!.recyclerView.scrollToPosition(3)
        until { cells().size == 3 }
        assertEquals("MainActivity > ExhibitionFragment#exhibitionFragment", session.where())
        val b = exhibition.binding!!
        assertEquals("主題書展", b.themeLabel.text.toString())
        assertEquals("夏日閱讀", b.unitLabel.text.toString())
        assertEquals("夏日閱讀", exhibition.optionsBinding!!.themeLabel.text.toString())
        val titles = cells().map { it.title.text.toString() }
        assertEquals(listOf("港口的風", "小島的月亮", "港口的雨"), titles)
        // The theme picker switches to the creators: the first one's books (林海音: 港口的風, 港口的雨).
        b.themeButton.performClick()
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        until { b.unitLabel.text.toString() == "林海音" && exhibition.adapter?.itemCount == 3 }
        b.recyclerView.scrollToPosition(2)
        until { cells().map { it.title.text.toString() } == listOf("港口的風", "港口的雨") }
        cells().last().cover.performClick()
        until { (top as? BookFragment)?.bookId == "EB0002" }
    }

    /** Job 34: north's profile lists a choice (館員推薦): the picker's third tab shows it with its books. */
    @Test fun choicesTabShowsTheSiteFunctions() {
        session.run("tap main_bottom_nav:tab_exhibition")
        until { top is ExhibitionFragment && exhibition.adapter?.itemCount == 4 }
        val b = exhibition.binding!!
        b.themeButton.performClick()
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        until { b.unitLabel.text.toString() == "館員推薦" && exhibition.adapter?.itemCount == 3 }
        b.recyclerView.scrollToPosition(2)
        until { cells().map { it.title.text.toString() } == listOf("港口的雨", "小島的月亮") }
    }
}
