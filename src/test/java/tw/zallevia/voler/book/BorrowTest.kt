package tw.zallevia.voler.book

import android.content.DialogInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import tw.zallevia.voler.R

/** Job 38: borrowing shows the due date and the book is on the reader's renting list; borrowing again or past the limit gets the app's message. */
class BorrowTest : BookScreenBase() {
    @Test fun borrowShowsDueDateThenAgainAndPastLimitGetMessages() {
        open("EB0001")
        tap(R.id.rent_button)
        // The binding came from get-binding without a library session: the card's password first.
        libraryPassword("1234")
        dialog(DialogInterface.BUTTON_POSITIVE).let { assertTrue(it, it.endsWith("是否確定借閱此書？")) }
        val done = dialog(DialogInterface.BUTTON_POSITIVE)
        assertTrue(done, done.startsWith("借閱到期日："))
        assertEquals(listOf("EB0001"), server.state.activeRentals("reader@example.org").map { it.bookId })
        // "前往「我的書櫃」" goes to the bookshelf, whose renting list now holds the book.
        assertEquals("bookshelfFragment", main.resources.getResourceEntryName(main.getNavController().currentDestination!!.id))
        session.run("back")
        assertEquals("已借閱", text(R.id.rent_button_label))

        tap(R.id.rent_button)
        assertEquals("此書已借閱，請至「我的書櫃」下載閱讀", ShadowToast.getTextOfLatestToast())

        server.state.site("north")!!.maxRenting = 1
        open("EB0002")
        tap(R.id.rent_button)
        assertEquals("已達帳號最大借閱上限，請待其它書籍歸還後再借閱", dialog())
    }
}
