package tw.zallevia.voler.bind

import android.Manifest
import android.view.SurfaceView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import app.apikey.APIKeyInfo
import app.sync.BindingManager
import app.sync.TimeSyncService
import com.google.android.gms.vision.CameraSource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import tw.zallevia.voler.dev.NewProcessRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import tw.zallevia.voler.BindSiteActivity
import tw.zallevia.voler.R
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.bg.BgStart
import tw.zallevia.voler.bg.BgStart.nextScreen
import tw.zallevia.voler.bg.BgStart.toast
import tw.zallevia.voler.bg.BgStart.until
import tw.zallevia.voler.dev.AppStartShadow
import tw.zallevia.voler.dev.LaunchSession

/**
 * Jobs 24–28 from the app's start against the stub server: walker@example.org, signed in with no
 * library bound, reaches BindSiteActivity; from there the app's own navigation leads to site login,
 * custom domain, import and scan, each of which binds a library (the scan also rents a book), and an
 * expired library token is renewed.
 */
@RunWith(NewProcessRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-mdpi", shadows = [tw.zallevia.voler.dev.AppStartShadow::class])
class BindSiteTest {
    private val server get() = AppStartShadow.server!!
    private lateinit var session: LaunchSession
    private val app get() = TaiwanCloudLibraryApplication.instance
    private lateinit var activity: BindSiteActivity

    @Before fun start() {
        session = BgStart.launch(signIn = false)
        run("account local walker@example.org")
        // The app starts again from its launcher, which sends the user with no library to binding.
        val ctx = RuntimeEnvironment.getApplication()
        val launcher = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)!!
        Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<android.app.Activity>, launcher).setup()
        assertEquals(".BindSiteActivity", nextScreen())
        // The library list (start destination) comes from another helper: until it is in the build it
        // stands as a blank page, so that BindSiteActivity can start from the app's own intent.
        val c = Robolectric.buildActivity(BindSiteActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        c.get().supportFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(cl: ClassLoader, name: String): Fragment =
                try { super.instantiate(cl, name) } catch (e: Fragment.InstantiationException) { Fragment() }
        }
        activity = c.setup().get()
        @Suppress("UNCHECKED_CAST")
        (session.javaClass.getDeclaredField("stack").apply { isAccessible = true }.get(session) as ArrayList<ActivityController<*>>).add(c)
    }

    @After fun stop() { CameraSource.view = null }

    private fun run(vararg cmds: String) = cmds.forEach { session.run(it) }

    private fun sites() = app.bindingRepository.get("walker@example.org").associateBy { it.siteId }

    private fun siteLogin(account: String, password: String, remember: Boolean = false) {
        activity.navController.navigate(R.id.action_bindSiteCommonLibraryFragment_to_siteLoginFragment, bundleOf("siteId" to "south"))
        ShadowLooper.idleMainLooper()
        // The layout's ids are positional: password_input holds the card, username_input the password.
        run("type password_input $account", "type username_input $password")
        activity.findViewById<android.widget.Switch>(R.id.easter_egg_view_switch)!!.isChecked = remember
        run("tap 登入")
    }

    @Test fun siteLoginWithCardAndPassword() {
        siteLogin("S0001", "wrong", remember = true)
        activity.getString(R.string.error_incorrect_password).let { assertEquals(it, toast(it)) }
        run("type username_input abcd", "tap 登入")
        assertEquals("綁定成功", toast("綁定成功"))
        assertEquals("S0001", sites()["south"]!!.siteAccountId)
        // Remembered: the repository gives the password back (it is stored encrypted).
        assertEquals("abcd", sites()["south"]!!.sitePassword)
        assertNotEquals("abcd", app.chateauxDatabase.bindingDao().getBySite("walker@example.org", "south")!!.sitePassword)
        // Back on the list with a library bound: on to the main screen (its intent; MainActivity's home is not in yet).
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(".MainActivity", nextScreen())
    }

    @Test fun expiredTokenIsRenewed() {
        siteLogin("S0001", "abcd", remember = true)
        until(20000) { "south" in sites() }
        val bound = sites()["south"]!!
        val now = TimeSyncService.getInstance().getServerNowSec().toInt()
        app.bindingRepository.update(bound.copy(expiration = now - 60))
        var result: Boolean? = null
        // As the book screen does when the token is older than the server's time: with the stored password.
        BindingManager.getInstance().reloginSite("south", bound.siteAccountId, bound.sitePassword!!, true, true) { ok, _ -> result = ok }
        until(20000) { result != null }
        assertEquals(true, result)
        val renewed = sites()["south"]!!
        assertTrue(renewed.expiration!! >= now)
        assertNotEquals(bound.token, renewed.token)
    }

    @Test fun customDomainBinds() {
        run("tap bottom_nav:fragment_settings_page", "type domain_input north.library.example",
            "type site_account_input N0002", "type site_password_input 5678", "tap 綁定")
        until(20000) { "north" in sites() }
        assertEquals("N0002", sites()["north"]!!.siteAccountId)
    }

    @Test fun importBringsOfficialLibraries() {
        run("tap bottom_nav:fragment_cloud_hosting_page", "type official_account_input OFF0002",
            "type official_password_input walk-official", "tap 匯入")
        until(20000) { sites().size == 2 }
        assertEquals(setOf("north", "south"), sites().keys)
    }

    /** With no camera permission yet, the scan asks for it; the user's grant (the launcher's) sets the scanner up on its preview. */
    @Test fun scanSetsUpOnceTheCameraIsGranted() {
        run("tap bottom_nav:scanBindingFragment")
        assertTrue(until(5000) { shadowOf(activity.findViewById<SurfaceView>(R.id.surfaceView_camera)!!).fakeSurfaceHolder.callbacks.isNotEmpty() })
    }

    @Test fun scannedInstantRentalRentsBook() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // The device was verified earlier (device attestation is another job): it holds an API key
        // that the server issued to its installation, which the signed scan-instant-rental needs.
        val credentials = Class.forName("app.apikey.CredentialManager").getField("Companion").get(null)
        val manager = credentials.javaClass.getMethod("getInstance").invoke(credentials)
        val installation = manager.javaClass.getMethod("getInstallationId", android.content.Context::class.java).invoke(manager, app) as String
        val now = System.currentTimeMillis() / 1000
        server.state.apiKeys[server.state.crypto.sha256Hex("sk_walker")] =
            stubserver.ApiKeyRecord("sk_walker", installation, "walker@example.org", server.state.data.activeKeyId, "high", now + 3600)
        // The app's start-up key fetch (App Check, then its Turnstile answer) holds the key manager until it ends.
        val keys = tw.zallevia.voler.security.APIKeyManager.instance!!
        assertTrue(until(60000) { session.turnstile(); !keys.mutex.isLocked })
        keys.saveApiKey(
            APIKeyInfo("sk_walker", 3600, server.state.data.activeKeyId, now, "high"))
        CameraSource.view = "https://event.example/codeQR/instant.html?site=north&instant=1&host=north.library.example&id=EB0002&ticket=TICKET-0001"
        run("tap bottom_nav:scanBindingFragment")
        val surface = activity.findViewById<SurfaceView>(R.id.surfaceView_camera)!!
        // The system creates the preview surface.
        shadowOf(surface).fakeSurfaceHolder.callbacks.toList().forEach { it.surfaceCreated(surface.holder) }
        // The app's start-up key fetch may still wait on its Turnstile answer (holding the key), as in a session.
        assertTrue(until(20000) { session.turnstile(); server.state.rentals.any { it.accountId == "walker@example.org" && it.bookId == "EB0002" } })
        assertTrue(until(20000) { "north" in sites() })
    }
}
