package tw.zallevia.voler.sign

import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import tw.zallevia.voler.dev.NewProcessRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.bg.BgStart
import tw.zallevia.voler.bg.BgStart.eventually
import tw.zallevia.voler.dev.AppStartShadow
import tw.zallevia.voler.dev.LaunchSession

/**
 * Jobs 15, 19 and 20 from the app's start against the stub server: a new user reaches the sign-in
 * screen; an e-mail account signs up, is activated with the mailed code and signs in; a wrong
 * password and an empty field get the app's messages, and a local account signs in to the main screen;
 * job 21: a library card signs in.
 */
@RunWith(NewProcessRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-mdpi", shadows = [tw.zallevia.voler.dev.AppStartShadow::class])
class SignInScreensTest {
    private val server get() = AppStartShadow.server!!
    private lateinit var session: LaunchSession

    @Before fun start() { session = BgStart.launch(signIn = false) }

    private fun run(vararg cmds: String) = cmds.forEach { session.run(it) }

    /** The app goes on to [name]: the launcher follows into it, in its tap or while waiting. */
    private fun screen(name: String) = session.eventually { assertEquals(name, session.activity!!.javaClass.simpleName) }

    @Test fun newUserSeesSignInScreen() {
        assertEquals("SignInActivity > SignInFragment#SignInFragment", session.where())
    }

    @Test fun emailAccountSignsUpActivatesAndSignsIn() {
        run("tap 註冊帳號", "type emailInput new@example.org", "type passwordInput newpass123", "type passwordRepeatInput newpass123")
        val activity = session.javaClass.getDeclaredField("stack").let { it.isAccessible = true; (it.get(session) as List<*>).last() }
            .let { (it as org.robolectric.android.controller.ActivityController<*>).get() }
        activity.findViewById<CheckBox>(activity.resources.getIdentifier("agreeCheckBox", "id", activity.packageName))!!.isChecked = true
        run("tap 註冊")
        BgStart.until(10000) { synchronized(server.state) { server.state.outbox.isNotEmpty() } }
        val mail = OkHttpClient().newCall(Request.Builder().url(server.baseUrl + "stub/outbox").build()).execute()
            .use { JsonParser.parseString(it.body!!.string()) }.toString()
        val code = Regex("\"code\":\"(\\w+)\"").find(mail)!!.groupValues[1]
        run("type codeInput $code", "tap 啟用帳號")
        // Activation signs the new account in; with no library bound yet it goes on to binding one.
        screen("BindSiteActivity")
        assertEquals("登入成功", BgStart.toast("登入成功"))
        assertEquals("new@example.org", TaiwanCloudLibraryApplication.instance!!.accountState.email.value)
    }

    @Test fun wrongPasswordEmptyFieldThenLocalSignIn() {
        run("tap 註冊帳號", "type emailInput new@example.org", "tap 註冊")
        assertEquals("註冊資料輸入有誤，請確認資料完整與正確後再試一次。", ShadowToast.getTextOfLatestToast())
        run("back", "tap 以電子郵件登入", "type email_text reader@example.org", "type password_text wrong-pass", "tap 登入")
        assertEquals("帳號或密碼錯誤。", BgStart.toast("帳號或密碼錯誤。"))
        run("type password_text reader-pass", "tap 登入")
        // The stub's reader has one library bound: the main screen comes next.
        screen("MainActivity")
        assertEquals("登入成功", BgStart.toast("登入成功"))
        // The library's announcement, seen: it stays with the app's controller, over the next start's screens.
        BgStart.until(20000) { BgStart.tapCompose(session.activity!!, "我知道了") }
    }

    /** Jobs 16-18 from the start: the provider's screen, answered by its stand-in (stubs/src/standins), signs a new account in, which goes on to binding a library. */
    private fun providerSignsIn(button: String, provider: String) {
        run("tap $button", "answer $provider pat@example.org")
        screen("BindSiteActivity")
        assertEquals(true, TaiwanCloudLibraryApplication.instance!!.accountState.signedIn.value)
    }

    @Test fun googleSignsIn() = providerSignsIn("以 Google 帳號登入", "google")

    @Test fun facebookSignsIn() = providerSignsIn("以 Facebook 帳號登入", "facebook")

    @Test fun appleSignsIn() = providerSignsIn("以 Apple 帳號登入", "apple")

    @Test fun libraryCardSignsIn() {
        run("tap 以借書證登入", "tap 登入")
        // The dialog that shows what [shows] is for: the start-up key chain's 安全驗證 dialog may come over it at any time.
        val shown = { shows: (AlertDialog) -> Boolean -> ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing && shows(it) } }
        val dialog = { shows: (AlertDialog) -> Boolean -> BgStart.until { shown(shows) != null }; shown(shows)!! }
        // the form's messages: library, card and password missing
        dialog { it.findViewById<TextView>(android.R.id.message)?.text?.isNotEmpty() == true }.dismiss()
        run("tap library_affairs_frame")
        val list = dialog { it.listView != null }.listView
        val at = (0 until list.adapter.count).first { list.adapter.getItem(it) == "南灣縣立圖書館" }
        list.performItemClick(list.adapter.getView(at, null, list), at, list.adapter.getItemId(at))
        run("type username_input S0001", "type password_input abcd", "tap 登入")
        screen("MainActivity")
        assertEquals(true, TaiwanCloudLibraryApplication.instance!!.accountState.userIdLive.value!!.endsWith("@#@south"))
    }

    /** The e-mail sign-in's captcha box, taken out of its screen and put back, still clears. */
    @Test fun captchaBoxWorksAfterItIsPutBack() {
        run("tap 以電子郵件登入")
        val box = session.eventually { session.activity!!.findViewById<tw.zallevia.voler.customViews.CaptchaContainerView>(tw.zallevia.voler.R.id.captchaContainer)!! }
        val parent = box.parent as android.view.ViewGroup
        val index = parent.indexOfChild(box)
        parent.removeView(box)
        parent.addView(box, index)
        box.clear()
    }

    /** The captcha config's update prompt shows on the e-mail sign-in screen, with its help button. */
    @Test fun captchaUpdatePromptShowsOnTheEmailSignIn() {
        server.state.data.captcha.minVersion = "9.0.0"
        run("tap 以電子郵件登入")
        BgStart.until(20000) { org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title } == "請更新 APP" }
        val dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("請更新 APP", shadowOf(dialog).title)
        assertEquals("忘記密碼", dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).text)
    }
}
