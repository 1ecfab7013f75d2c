package tw.zallevia.voler

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import tw.zallevia.voler.dev.NewProcessRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import tw.zallevia.voler.dev.LaunchSession

/** The app starts from its launcher: the manifest's Application, then the launcher activity, its first screen. */
@RunWith(NewProcessRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-mdpi", shadows = [tw.zallevia.voler.dev.AppStartShadow::class])
class StartTest {
    @Test
    fun startsFromLauncherToSplashScreen() {
        assertEquals("tw.zallevia.voler.TaiwanCloudLibraryApplication", RuntimeEnvironment.getApplication().javaClass.name)
        val app = RuntimeEnvironment.getApplication()
        assertEquals("tw.zallevia.voler.SplashScreenActivity", app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component!!.className)
        val session = LaunchSession()
        // The splash screen may already have handed over (it finishes once the library list is in).
        val first = session.launch()!!
        assertTrue(first.javaClass.simpleName in listOf("SplashScreenActivity", "SignInActivity"))
        assertTrue(first.window.decorView.findViewById<android.view.View>(android.R.id.content)!!.isShown)
    }

    /** A new user goes on from the splash screen to sign-in, also when the network calls fail. */
    @Test
    fun newUserReachesSignIn() {
        val session = LaunchSession()
        session.launch()
        // The splash hands over once the library list is in or its call failed (later on a busy machine).
        val end = System.currentTimeMillis() + 20_000
        while (session.activity?.javaClass?.simpleName != "SignInActivity" && System.currentTimeMillis() < end) session.waitFor(100)
        assertEquals("SignInActivity > SignInFragment#SignInFragment", session.where())
    }
}
