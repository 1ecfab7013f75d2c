package tw.zallevia.voler.book

import android.content.DialogInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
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

    /** Job 28: the library revoked a card account's sign-in: the relogin signs out and the sign-in screen asks to sign in again. */
    @Test fun revokedLibrarySignInAsksToSignInAgain() {
        // A card account of north (signed in with its card, as the library sign-in makes it) whose sign-in the library revoked.
        server.state.users["lib@#@north"] = stubserver.User("lib@#@north", null, null, "北岸讀者二", null, true)
        server.state.bindings.add(stubserver.Binding("lib@#@north", "north", "N0002", "old", 0, 0).also { it.revoked = true })
        session.run("account none lib@#@north")
        TaiwanCloudLibraryApplication.instance!!.bindingRepository.upsert(
            tw.zallevia.voler.database.binding.Binding("lib@#@north", "north", "北岸", "N0002", null, "old", 1, 0, 0))
        listOf("restart", "wait 3000").forEach { session.run(it) }
        open("EB0001")
        tap(R.id.rent_button)
        libraryPassword("5678")
        until(10000) { session.where().startsWith("SignInActivity") }
        until { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val message = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<android.widget.TextView>(android.R.id.message)!!
        assertEquals("圖書館帳號系統已更新，請重新登入", message.text.toString())
        assertEquals("", TaiwanCloudLibraryApplication.instance!!.accountState.userIdLive.value)
    }
}
