package tw.zallevia.voler.book

import android.content.DialogInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import tw.zallevia.voler.R
import tw.zallevia.voler.TaiwanCloudLibraryApplication

/** Job 38, relogin: an expired library session (seen by the app, or only by the server) is renewed with the kept password before the borrow goes on. */
class ReloginTest : BookScreenBase() {
    @Test fun expiredLibraryTokenGoesThroughRelogin() {
        open("EB0001")
        tap(R.id.rent_button)
        libraryPassword("1234")
        dialog(DialogInterface.BUTTON_NEGATIVE)

        // The session ends on both sides: the server's token and the app's stored expiry.
        val repo = TaiwanCloudLibraryApplication.instance!!.bindingRepository
        repo.upsert(repo.getBySite("reader@example.org", "north")!!.copy(expiration = 1))
        val old = server.state.bindings.single().also { it.expiration = 0 }.token
        tap(R.id.rent_button)
        dialog(DialogInterface.BUTTON_POSITIVE).let { assertTrue(it, it.endsWith("是否確定借閱此書？")) }
        assertTrue(dialog().startsWith("借閱到期日："))
        assertNotEquals(old, server.state.bindings.single().token)
        assertEquals(listOf("EB0001"), server.state.activeRentals("reader@example.org").map { it.bookId })

        // Ended on the server only: prepare-rent answers 460 and the app logs in again once, then borrows.
        val second = server.state.bindings.single().also { it.expiration = 0 }.token
        open("EB0002")
        tap(R.id.rent_button)
        dialog(DialogInterface.BUTTON_POSITIVE)
        assertTrue(dialog().startsWith("借閱到期日："))
        assertNotEquals(second, server.state.bindings.single().token)
    }
}
