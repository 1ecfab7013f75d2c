package tw.zallevia.voler.bg

import app.announcement.AnnouncementController
import app.announcement.SwitchSiteAction
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubserver.Binding
import tw.zallevia.voler.MainActivity
import tw.zallevia.voler.R
import tw.zallevia.voler.bg.BgStart.app
import tw.zallevia.voler.bg.BgStart.until
import tw.zallevia.voler.dev.AppStartShadow

/**
 * MainActivity follows the exit chosen on a blocking announcement (collectActivityState,
 * FlowForwarder kind 2): switching site starts again from the library home and returns to the
 * bookshelf if that was on top; the fallback exit opens the account (personal area). The button
 * names the exit (ActionDispatcher kind 0): another bound library, else the personal area.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-mdpi", shadows = [tw.zallevia.voler.dev.AppStartShadow::class])
class SiteExitTest {
    @Test fun siteExitsLeadBackToTheShelfOrToTheAccount() {
        // North's announcement blocks (its level in the stub's profile): its button is the way out.
        val server = AppStartShadow.server!!
        server.state.site("north")!!.profile.getAsJsonArray("announcements")[0].asJsonObject.addProperty("level", "block")
        val session = BgStart.launch()
        session.run("restart")
        // With north the only library, the way out is the personal area.
        assertTrue(until(20000) { session.follow(); app.currentActivity is MainActivity && BgStart.composeNode(app.currentActivity, "前往個人專區") != null })
        assertTrue(BgStart.tapCompose(app.currentActivity, "前往個人專區"))
        assertTrue(until { (app.currentActivity as MainActivity).getNavController().currentDestination?.id == R.id.accountFragment })
        // With a second library bound, it is switching to that one.
        val now = server.state.now()
        synchronized(server.state) { server.state.bindings.add(Binding(BgStart.READER, "south", "S0001", "tk-south", now + 86400, now)) }
        session.run("restart")
        assertTrue(until(20000) { session.follow(); app.currentActivity is MainActivity && BgStart.composeNode(app.currentActivity, "切換到「南灣縣立圖書館」") != null })
        val nav = (app.currentActivity as MainActivity).getNavController()
        session.run("tap main_bottom_nav:tab_bookshelf")
        assertTrue(until { nav.currentDestination?.id == R.id.bookshelfFragment })

        val shelf = nav.currentBackStackEntry
        AnnouncementController.siteExits.post(SwitchSiteAction("north"))
        assertTrue(until { nav.currentBackStackEntry !== shelf && nav.currentDestination?.id == R.id.bookshelfFragment && nav.previousBackStackEntry?.destination?.id == R.id.libraryFragment })
    }
}
