package tw.zallevia.voler.bg

import app.announcement.AnnouncementController
import app.announcement.DefaultBringIntoViewStrategy
import app.announcement.SwitchSiteAction
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import tw.zallevia.voler.MainActivity
import tw.zallevia.voler.R
import tw.zallevia.voler.bg.BgStart.app
import tw.zallevia.voler.bg.BgStart.until

/**
 * MainActivity follows the exit chosen on a blocking announcement (collectActivityState,
 * FlowForwarder kind 2): switching site starts again from the library home and returns to the
 * bookshelf if that was on top; the fallback exit opens the account (personal area).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-mdpi", shadows = [tw.zallevia.voler.dev.AppStartShadow::class])
class SiteExitTest {
    @Test fun siteExitsLeadBackToTheShelfOrToTheAccount() {
        val session = BgStart.launch()
        session.run("restart")
        assertTrue(until(20000) { session.follow(); app.currentActivity is MainActivity && BgStart.composeNode(app.currentActivity, "我知道了") != null })
        assertTrue(BgStart.tapCompose(app.currentActivity, "我知道了"))
        val nav = (app.currentActivity as MainActivity).getNavController()
        session.run("tap main_bottom_nav:tab_bookshelf")
        assertTrue(until { nav.currentDestination?.id == R.id.bookshelfFragment })

        val shelf = nav.currentBackStackEntry
        AnnouncementController.siteExits.post(SwitchSiteAction("north"))
        assertTrue(until { nav.currentBackStackEntry !== shelf && nav.currentDestination?.id == R.id.bookshelfFragment && nav.previousBackStackEntry?.destination?.id == R.id.libraryFragment })
        AnnouncementController.siteExits.post(DefaultBringIntoViewStrategy)
        assertTrue(until { nav.currentDestination?.id == R.id.accountFragment })
    }
}
