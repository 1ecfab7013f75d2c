package tw.zallevia.voler.sign

import android.widget.CheckBox
import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.dev.LaunchSession
import tw.zallevia.voler.protocols.TclProtocolApi

/**
 * Jobs 15, 19 and 20 from the app's start against the stub server: a new user reaches the sign-in
 * screen; an e-mail account signs up, is activated with the mailed code and signs in; a wrong
 * password and an empty field get the app's messages, and a local account signs in to the main screen;
 * job 21: a library card signs in.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-mdpi", shadows = [tw.zallevia.voler.dev.AppStartShadow::class])
class SignInScreensTest {
    private lateinit var server: StubServer
    private val session = LaunchSession()

    @Before fun start() {
        server = StubServer.start(0)
        TclProtocolApi.setLocalServerHost("127.0.0.1:${server.port}")
        TclProtocolApi.useLocalServer(true)
        session.launch()
        session.waitFor(1500)
    }

    @After fun stop() = server.stop()

    private fun run(vararg cmds: String) = cmds.forEach { session.run(it) }

    /** Lets the app's calls finish without following into the next screen; returns the screen it asked for. */
    private fun settle(ms: Long): String? {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50)
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS)
        }
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()?.component?.shortClassName
    }

    @Test fun newUserSeesSignInScreen() {
        assertEquals("SignInActivity > SignInFragment#SignInFragment", session.where())
    }

    @Test fun emailAccountSignsUpActivatesAndSignsIn() {
        run("tap Sign up", "type emailInput new@example.org", "type passwordInput newpass123", "type passwordRepeatInput newpass123")
        val activity = session.javaClass.getDeclaredField("stack").let { it.isAccessible = true; (it.get(session) as List<*>).last() }
            .let { (it as org.robolectric.android.controller.ActivityController<*>).get() }
        activity.findViewById<CheckBox>(activity.resources.getIdentifier("agreeCheckBox", "id", activity.packageName))!!.isChecked = true
        run("tap Sign up", "wait 2000")
        val mail = OkHttpClient().newCall(Request.Builder().url(server.baseUrl + "stub/outbox").build()).execute()
            .use { JsonParser.parseString(it.body!!.string()) }.toString()
        val code = Regex("\"code\":\"(\\w+)\"").find(mail)!!.groupValues[1]
        run("type codeInput $code", "tap Auth code")
        // Activation signs the new account in; with no library bound yet it goes on to binding one.
        assertEquals(".BindSiteActivity", settle(2000))
        assertEquals("登入成功", ShadowToast.getTextOfLatestToast())
        assertEquals("new@example.org", TaiwanCloudLibraryApplication.instance!!.accountState.email.value)
    }

    @Test fun wrongPasswordEmptyFieldThenLocalSignIn() {
        run("tap Sign up", "type emailInput new@example.org", "tap Sign up")
        assertEquals("註冊資料輸入有誤，請確認資料完整與正確後再試一次。", ShadowToast.getTextOfLatestToast())
        run("back", "tap Sign in with e-mail", "type email_text reader@example.org", "type password_text wrong-pass", "tap Local sign in", "wait 2000")
        assertEquals("帳號或密碼錯誤。", ShadowToast.getTextOfLatestToast())
        run("type password_text reader-pass", "tap Local sign in")
        // The stub's reader has one library bound: the main screen comes next.
        assertEquals(".MainActivity", settle(2000))
        assertEquals("登入成功", ShadowToast.getTextOfLatestToast())
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity // the main screen is not in the build yet
    }

    @Test fun libraryCardSignsIn() {
        run("tap Sign in with library card", "tap signInButton")
        val dialog = { org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog }
        assertEquals(true, dialog().isShowing) // the form's messages: library, card and password missing
        dialog().dismiss()
        run("tap library_affairs_frame")
        val list = dialog().listView
        val at = (0 until list.adapter.count).first { list.adapter.getItem(it) == "南灣縣立圖書館" }
        list.performItemClick(list.adapter.getView(at, null, list), at, list.adapter.getItemId(at))
        run("type username_input S0001", "type password_input abcd", "tap signInButton")
        assertEquals(".MainActivity", settle(3000))
        assertEquals(true, TaiwanCloudLibraryApplication.instance!!.accountState.userIdLive.value!!.endsWith("@#@south"))
    }

    /** The captcha config's update prompt shows on the e-mail sign-in screen, with its help button. */
    @Test fun captchaUpdatePromptShowsOnTheEmailSignIn() {
        server.state.data.captcha.minVersion = "9.0.0"
        run("tap Sign in with e-mail", "wait 1500")
        val dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("請更新 APP", shadowOf(dialog).title)
        assertEquals("Forgot password", dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).text)
    }
}
