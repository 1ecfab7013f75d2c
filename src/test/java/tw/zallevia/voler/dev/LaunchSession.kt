package tw.zallevia.voler.dev

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.google.android.gms.vision.CameraSource
import com.google.android.material.navigation.NavigationBarView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import standins.ProviderSignIn
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit

/**
 * Starts the app the way a user does: Robolectric creates the Application named in the manifest,
 * then the launcher activity (MAIN/LAUNCHER) is started, and every activity the app starts is
 * followed (the one on top is the screen; another app's screen is printed, and the stand-ins of
 * stubs/ answer for it). Commands come from -Dvoler.script="a;b;c" or, with -Dvoler.interactive=true, from stdin:
 *   dump | shot FILE | tap ID|TEXT[#N][@F] | tap BAR:ITEM | type ID TEXT | key NAME | back | wait MS | where
 *   account TYPE USERID (signs in through the app's AccountState) | answer google|facebook|apple EMAIL
 *   scan TEXT | outbox | restart (starts the launcher again) | quit
 * Not picked up by a plain `mvn test` (no *Test name). See README, "Start".
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-mdpi", shadows = [tw.zallevia.voler.dev.AppStartShadow::class])
class LaunchSession {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<ActivityController<out Activity>>()
    /** The screen on top. */
    val activity: Activity? get() = stack.lastOrNull()?.get()

    private var server: stubserver.StubServer? = null

    @Test
    fun session() {
        println("[voler] application ${app.javaClass.name}")
        useStubServer()
        launch()
        val script = System.getProperty("voler.script")
        if (System.getProperty("voler.interactive") == "true") {
            println("[voler] commands: dump | shot FILE | tap ID|TEXT[#N][@F]|BAR:ITEM | type ID TEXT | back | wait MS | where | account TYPE USERID | answer PROVIDER EMAIL | scan TEXT | outbox | restart | quit")
            val r = BufferedReader(InputStreamReader(System.`in`))
            while (true) {
                print("voler> "); System.out.flush()
                val line = r.readLine() ?: break
                if (!run(line.trim())) break
            }
        } else {
            for (cmd in (script ?: "dump").split(';')) if (!run(cmd.trim())) break
        }
        while (stack.isNotEmpty()) close(stack.removeAt(stack.size - 1))
        server?.stop()
    }

    /**
     * The stand-in backend (stubs/server) on a free port, which the app's own local-server setting
     * points at, as a developer sets it on a device (AppStartShadow does so before onCreate).
     * -Dvoler.server=off starts none; the setting then names -Dvoler.localServerHost or the app's local default.
     */
    private fun useStubServer() {
        // The start already points the app at a stub server of its own (AppStartShadow).
        server = AppStartShadow.server
        println("[voler] stub server ${server?.baseUrl}; the app's local-server setting points at it")
    }

    /** Starts the activity that the manifest names as the launcher, as the home screen does. */
    fun launch(): Activity? {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("no MAIN/LAUNCHER activity in the manifest")
        start(intent)
        return activity
    }

    /** What the app asked another app for (a provider's sign-in, a browser), which `answer` answers. */
    private var waiting: Intent? = null

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent) {
        val name = intent.component?.className ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name
        // The system's permission dialog: permissions() answers it.
        if (intent.action == "android.content.pm.action.REQUEST_PERMISSIONS") return
        if (name == null || !name.startsWith(app.packageName + ".")) {
            waiting = intent
            println("[voler] another app's screen: ${name ?: intent.action} ${intent.dataString ?: ""} (the app goes on; `answer` gives the stand-in's answer)")
            return
        }
        val cls = Class.forName(name) as Class<Activity>
        stack.lastOrNull()?.let { if (!it.get().isFinishing) it.pause().stop() }
        val controller = Robolectric.buildActivity(cls, intent).setup()
        stack.add(controller)
        println("[voler] started ${cls.simpleName}")
        follow()
    }

    /** Runs the main looper, starts what the app asked to start and drops finished activities. */
    fun follow() {
        idle()
        turnstile()
        // The EPUB reader's page script (stand-in, stubs/src/standins/EpubPage.kt) once its page has loaded.
        activity?.findViewById<android.webkit.WebView>(idOf("epub_web_view"))?.let { EpubPageShadow.attach(it) }
        permissions()
        ShadowToast.shownToastCount().let { if (it > toasts) { toasts = it; println("[voler] toast \"${ShadowToast.getTextOfLatestToast()}\"") } }
        while (true) {
            val next = shadowOf(app).nextStartedActivity
            if (next != null) { start(next); continue }
            var popped = false
            while (stack.isNotEmpty() && stack.last().get().isFinishing) {
                close(stack.removeAt(stack.size - 1)); popped = true
            }
            if (popped) stack.lastOrNull()?.let { it.restart().resume() }
            if (shadowOf(app).peekNextStartedActivity() == null) break
        }
    }

    private val widgetsRun = HashSet<android.webkit.WebView>()

    /**
     * The Turnstile widget's page script, which no Robolectric WebView runs: once the app's dialog
     * has loaded the widget page and registered its bridge, the stand-in (stubs/src/com/cloudflare)
     * asks that page for the outcome and posts it to the bridge.
     */
    fun turnstile() {
        // Any showing dialog: another one (a message, a list) may have come over it.
        for (dialog in org.robolectric.shadows.ShadowDialog.getShownDialogs().filter { it.isShowing }) {
            val web = views(dialog.window!!.decorView).filterIsInstance<android.webkit.WebView>().firstOrNull() ?: continue
            val bridge = shadowOf(web).getJavascriptInterface("SecurityBridge") ?: continue
            val url = shadowOf(web).lastLoadedUrl ?: continue
            if (widgetsRun.add(web)) Thread { com.cloudflare.turnstile.TurnstileWidget.run(url, bridge) }.start()
        }
    }

    private var toasts = 0
    private val answered = HashSet<Any>()

    /** A permission the screen asks for is granted as a user grants it in the system's dialog. */
    private fun permissions() {
        val a = activity ?: return
        val asked = shadowOf(a).lastRequestedPermission?.takeIf { answered.add(it) } ?: return
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { android.content.pm.PackageManager.PERMISSION_GRANTED })
        println("[voler] granted ${asked.requestedPermissions.joinToString()}")
    }

    private fun close(c: ActivityController<out Activity>) {
        try { c.pause().stop().destroy() } catch (t: Throwable) { println("[voler] closing ${c.get().javaClass.simpleName}: $t") }
        println("[voler] finished ${c.get().javaClass.simpleName}")
    }

    private fun idle() = ShadowLooper.idleMainLooper()

    /** Lets background work run for [ms] (real time), keeping the main looper and the activity stack moving. */
    fun waitFor(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50)
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS)
            follow()
        }
    }

    fun run(cmd: String): Boolean {
        val parts = cmd.split(Regex("\\s+"), limit = 2)
        val arg = parts.getOrNull(1) ?: ""
        try {
            when (parts[0]) {
                "", "#" -> {}
                "dump" -> { where(); windows().reversed().forEach { dump(it, "") } }
                "where" -> where()
                "shot" -> shot(File(arg.ifEmpty { "target/screenshot.png" }))
                "tap" -> tap(arg)
                "type" -> type(arg)
                "back" -> back()
                "key" -> { activity!!.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.keyCodeFromString("KEYCODE_$arg"))); follow(); println("[voler] key $arg") }
                "wait" -> waitFor(arg.ifEmpty { "1000" }.toLong())
                "account" -> account(arg)
                "answer" -> answer(arg)
                "scan" -> scan(arg)
                "outbox" -> println("[voler] outbox: " + java.net.URL((server?.baseUrl ?: "http://${System.getProperty("voler.localServerHost")}/") + "stub/outbox").readText())
                "restart" -> { while (stack.isNotEmpty()) close(stack.removeAt(stack.size - 1)); launch() }
                "quit", "exit" -> return false
                else -> println("[voler] unknown command: $cmd")
            }
        } catch (t: Throwable) {
            println("[voler] $cmd failed: $t")
            t.cause?.let { println("[voler]   cause: $it") }
        }
        return true
    }

    /** The screen on top and, where it hosts a navigation graph, its current destination. */
    fun where(): String {
        val a = activity ?: return "none".also { println("[voler] no activity") }
        val dests = (a as? FragmentActivity)?.supportFragmentManager?.fragments.orEmpty()
            .filterIsInstance<NavHostFragment>()
            .mapNotNull { it.navController.currentDestination?.let { d -> "${d.label ?: ""}#${name(d.id)}" } }
        val text = a.javaClass.simpleName + dests.joinToString("") { " > $it" }
        println("[voler] screen: $text")
        return text
    }

    private fun name(id: Int) = try { app.resources.getResourceEntryName(id) } catch (e: Exception) { id.toString() }

    private fun idOf(name: String) = app.resources.getIdentifier(name, "id", app.packageName)

    /** The windows on screen, the top one first: a shown dialog or popup window over the screen's own. */
    private fun windows(): List<View> {
        val screen = activity?.window?.decorView ?: return emptyList()
        val global = Class.forName("android.view.WindowManagerGlobal")
        @Suppress("UNCHECKED_CAST")
        val all = global.getDeclaredField("mViews").apply { isAccessible = true }.get(global.getMethod("getInstance").invoke(null)) as List<View>
        val screens = stack.map { it.get().window.decorView }
        return (listOf(screen) + all.drop(all.indexOf(screen) + 1).filter { it.isShown && it !in screens }).reversed()
    }

    /** What NAME (an id, a text or a Compose text or content description; NAME#N the n-th of them) names, the top window first. */
    internal fun find(arg: String): Any? {
        val n = arg.substringAfterLast('#', "").toIntOrNull()
        val name = if (n != null) arg.substringBeforeLast('#') else arg
        val id = idOf(name)
        val found = sequence {
            for (w in windows()) {
                if (id != 0) yieldAll(views(w).filter { it.id == id }.sortedBy { !it.isShown })
                yieldAll(views(w).filter { it is TextView && it.isShown && it.text.toString() == name })
                yieldAll(composeNodes(w, name))
            }
        }
        return found.drop((n ?: 1) - 1).firstOrNull()
    }

    companion object {
        /** The Compose elements under [w] whose text or content description is [name] (laid out before reading, unless [layout] is false). */
        internal fun composeNodes(w: View, name: String, layout: Boolean = true): Sequence<SemanticsNode> = views(w).filterIsInstance<RootForTest>().flatMap { root ->
            if (layout) root.measureAndLayoutForTest()
            nodes(root.semanticsOwner.unmergedRootSemanticsNode).filter { name in labels(it) }
        }

        private fun views(v: View): Sequence<View> = sequence {
            yield(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) yieldAll(views(v.getChildAt(i)))
        }

        private fun nodes(n: SemanticsNode): Sequence<SemanticsNode> = sequence { yield(n); n.children.forEach { yieldAll(nodes(it)) } }

        private fun labels(n: SemanticsNode) = (n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()).filter { it.isNotEmpty() }
    }

    private fun tap(at: String) {
        // NAME@F: the finger lands at F (0 to 1) of the view's width, at its middle height.
        val across = at.substringAfterLast('@', "").toFloatOrNull()
        val arg = if (across != null) at.substringBeforeLast('@') else at
        val bar = if (arg.contains(':')) find(arg.substringBefore(':')) as? NavigationBarView else null
        val target = if (bar == null) find(arg) ?: error("no view $arg") else null
        when {
            bar != null -> {
                val item = arg.substringAfter(':')
                bar.selectedItemId = idOf(item).takeIf { it != 0 }
                    ?: (0 until bar.menu.size()).map { bar.menu.getItem(it) }.first { it.title.toString() == item }.itemId
            }
            target is SemanticsNode -> {
                // A label inside a clickable element: click the nearest element that takes a click.
                var node: SemanticsNode? = target
                while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
                (node ?: error("$arg takes no click")).config[SemanticsActions.OnClick].action!!.invoke()
            }
            else -> {
                // A label in the row of a list: click the row; else a finger's touch on the view.
                var v: View? = target as View
                while (v != null && !v.isClickable && v.parent !is AdapterView<*>) v = v.parent as? View
                val list = v?.parent as? AdapterView<*>
                if (v != null && !v.isClickable && list != null) list.getPositionForView(v).let { list.performItemClick(v, it, list.getItemIdAtPosition(it)) }
                else touch(target, across ?: 0.5f)
            }
        }
        follow()
        println("[voler] tapped $arg")
    }

    /**
     * A finger's tap on [v], at [across] of its width and its middle height: down, then up within the
     * tap timeout, through the window it is in (its root view), at screen coordinates; then the looper runs past the double-tap
     * timeout twice, after which a single tap is known as one (the page-image reader's ImageZoomView,
     * then its tap listener, each wait that long).
     */
    private fun touch(v: View, across: Float) {
        val screen = IntArray(2).also { v.getLocationOnScreen(it) }
        val window = IntArray(2).also { v.getLocationInWindow(it) }
        val down = SystemClock.uptimeMillis()
        val event = { action: Int -> MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, screen[0] + v.width * across, screen[1] + v.height / 2f, 0).apply {
            source = InputDevice.SOURCE_TOUCHSCREEN
            offsetLocation((window[0] - screen[0]).toFloat(), (window[1] - screen[1]).toFloat())
        } }
        val root = v.rootView
        root.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN))
        ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout() / 2L, TimeUnit.MILLISECONDS)
        root.dispatchTouchEvent(event(MotionEvent.ACTION_UP))
        ShadowLooper.idleMainLooper(2L * ViewConfiguration.getDoubleTapTimeout(), TimeUnit.MILLISECONDS)
    }

    private fun type(arg: String) {
        val (name, text) = arg.split(Regex("\\s+"), limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        val view = find(name) as? EditText ?: error("no text field $name")
        view.requestFocus()
        view.setText(text)
        follow()
        println("[voler] typed into $name")
    }

    private fun back() {
        val a = activity ?: return
        if (a is ComponentActivity) a.onBackPressedDispatcher.onBackPressed() else @Suppress("DEPRECATION") a.onBackPressed()
        follow()
        println("[voler] back")
    }

    /** Signs a user in through the app's own account state, as a finished sign-in does. */
    private fun account(arg: String) {
        val (type, userId) = arg.split(Regex("\\s+"), limit = 2).let { it[0] to it.getOrElse(1) { "user1" } }
        val state = app.javaClass.getMethod("getAccountState").invoke(app)
        val typeClass = Class.forName("tw.zallevia.voler.enums.AccountType")
        val accountType = typeClass.enumConstants.first { (it as Enum<*>).name.equals(type, true) }
        state.javaClass.getMethod("signIn", typeClass, String::class.java, String::class.java, String::class.java, String::class.java)
            .invoke(state, accountType, userId, userId, null, null)
        follow()
        println("[voler] signed in $userId ($type)")
    }

    /**
     * Hands the app what the provider's screen it waits on gives once EMAIL signs in there (the
     * stand-ins of stubs/src/standins: Google's account chooser, Facebook's login dialog, Apple's page).
     */
    private fun answer(arg: String) {
        val (provider, email) = arg.split(Regex("\\s+"), limit = 2).let { it[0] to it.getOrElse(1) { "reader@example.org" } }
        val asked = waiting ?: error("the app waits on no other app")
        val key = com.google.gson.JsonParser.parseString(stubserver.StubServer.defaultDataFile().readText()).asJsonObject["providerTokenKey"].asString
        val name = email.substringBefore('@')
        val answer = when (provider) {
            "google" -> ProviderSignIn.googleAnswer(key, email, name)
            "facebook" -> ProviderSignIn.facebookAnswer(key, asked, com.facebook.FacebookSdk.getApplicationId(), email, name)
            "apple" -> Intent().setData(android.net.Uri.parse(ProviderSignIn.appleAnswer(key, asked.dataString!!, email, name, "")))
            else -> error("no stand-in for $provider")
        }
        waiting = null
        shadowOf(activity!!).receiveResult(asked, Activity.RESULT_OK, answer)
        follow()
        println("[voler] $provider answered for $email")
    }

    /** Holds TEXT up to the stand-in camera (stubs/src/com/google/android/gms/vision) as a QR code; the screen's preview surface comes up as on a device. */
    private fun scan(text: String) {
        CameraSource.view = text.ifEmpty { null }
        for (surface in windows().flatMap { views(it).filterIsInstance<SurfaceView>().toList() }) {
            if (surfaces.add(surface)) shadowOf(surface).fakeSurfaceHolder.callbacks.toList().forEach { it.surfaceCreated(surface.holder) }
        }
        follow()
        println("[voler] the camera sees \"$text\"")
    }

    private val surfaces = HashSet<SurfaceView>()

    private fun dump(v: View, indent: String) {
        if (v.visibility != View.VISIBLE) return
        val id = if (v.id != View.NO_ID) try { " #" + app.resources.getResourceEntryName(v.id) } catch (e: Exception) { "" } else ""
        var text = if (v is TextView && v.text.isNotEmpty()) " \"${v.text}\"" else ""
        // A web view draws no page here: what it was given to show.
        if (v is android.webkit.WebView) (shadowOf(v) as PostingWebView).let { w ->
            w.lastLoadedUrl?.let { text += " url $it" }
            w.posted?.let { (url, form) -> text += " post $url (" + String(form).split('&').joinToString { it.substringBefore('=') } + ")" }
            (w.lastLoadData?.data ?: w.lastLoadDataWithBaseURL?.data)?.let { text += " data ${it.length} chars" }
        }
        println("$indent${v.javaClass.simpleName}$id$text [${v.width}x${v.height}]")
        if (v is NavigationBarView) {
            // The items, not the views the bar builds for them.
            for (i in 0 until v.menu.size()) v.menu.getItem(i).let {
                if (it.isVisible) println("$indent  (item) #${name(it.itemId)} \"${it.title}\"${if (it.itemId == v.selectedItemId) " selected" else ""}")
            }
            return
        }
        if (v is RootForTest) { v.measureAndLayoutForTest(); composeTexts(v.semanticsOwner.unmergedRootSemanticsNode, "$indent  ") }
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), "$indent  ")
    }

    private fun composeTexts(n: SemanticsNode, indent: String) {
        labels(n).forEach { println("$indent(compose) \"$it\"") }
        n.children.forEach { composeTexts(it, indent) }
    }

    fun shot(f: File) {
        val root = activity!!.window.decorView
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        f.absoluteFile.parentFile.mkdirs()
        f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[voler] screenshot ${root.width}x${root.height} -> ${f.absolutePath}")
    }
}

/** Plain main() for the pom's `run` profile (exec:exec with the test class path): runs the session through JUnit. */
object AppLauncher {
    @JvmStatic
    fun main(args: Array<String>) {
        if (args.isNotEmpty()) System.setProperty("voler.script", args.joinToString(" "))
        val result = JUnitCore.runClasses(LaunchSession::class.java)
        result.failures.forEach { println(it.trace) }
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }
}
