package tw.zallevia.voler.book

import org.junit.Assert.assertEquals
import org.junit.Test
import tw.zallevia.voler.R

/** Job 37: a book opens from MainActivity's navigation with its details from book/android/{siteId}/{bookId}. */
class BookDetailTest : BookScreenBase() {
    @Test fun bookOpensWithItsDetails() {
        open("EB0001")
        assertEquals("港口的風", text(R.id.book_title_text))
        assertEquals("一個海港小城的四季。", text(R.id.intro_text))
        assertEquals("9780000000011", text(R.id.isbn_text))
        assertEquals("2024/05/01", text(R.id.publish_date_text))
        assertEquals("館藏 2 本，可借 2 本", text(R.id.copy_info_text))
        tap(R.id.intro_layout)
        assertEquals("introFragment", main.resources.getResourceEntryName(main.getNavController().currentDestination!!.id))
    }
}
