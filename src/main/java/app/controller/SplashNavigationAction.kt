package app.controller

import app.announcement.AnnouncementController
import app.init.LazyInit
import app.sync.BindingManager
import app.util.CoroutineUtils
import tw.zallevia.voler.BindSiteActivity
import tw.zallevia.voler.MainActivity
import tw.zallevia.voler.SignInActivity
import tw.zallevia.voler.SplashScreenActivity
import tw.zallevia.voler.TaiwanCloudLibraryApplication

/**
 * Chooses the screen that follows [SplashScreenActivity]:
 *
 *   0 — signed-in users get their bindings refreshed, continuing with kind 1;
 *       everyone else goes to [SignInActivity].
 *   1 — without any bound site go to [BindSiteActivity], otherwise to [MainActivity].
 *
 * @property kind 0 = sign-in check; 1 = binding count check.
 * @property activity The activity that originated the redirect.
 */
internal class SplashNavigationAction : (Boolean) -> Unit {

    val kind: Int
    val activity: SplashScreenActivity

    constructor(activity: SplashScreenActivity) {
        this.kind = 0
        this.activity = activity
    }

    /**
     * bm is not kept; this constructor only selects kind 1.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(bm: BindingManager, activity: SplashScreenActivity) {
        this.kind = 1
        this.activity = activity
    }

    /**
     * Neither kind reads value.
     */
    override fun invoke(value: Boolean) {
        val splash = activity
        when (kind) {
            0 -> {
                AnnouncementController.sitesHelper
                CoroutineUtils.runTask(LazyInit(5))
                val app = TaiwanCloudLibraryApplication.instance
                // A missing application instance, missing account state or null sign-in value all
                // count as signed out.
                val signedIn = app != null && app.accountState?.signedIn?.value == true
                if (signedIn) {
                    val manager = BindingManager.getInstance()
                    // The kind 1 action is the refresh callback, so the binding count is read when
                    // refreshBindings invokes it.
                    manager.refreshBindings(SplashNavigationAction(manager, splash))
                } else {
                    splash.switchActivity(SignInActivity::class.java)
                }
            }
            else -> {
                // With zero bindings the user binds a site before reaching MainActivity.
                if (BindingManager.bindingCount() == 0) {
                    splash.switchActivity(BindSiteActivity::class.java)
                } else {
                    splash.switchActivity(MainActivity::class.java)
                }
            }
        }
    }
}
