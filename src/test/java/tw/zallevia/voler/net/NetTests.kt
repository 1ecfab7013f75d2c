package tw.zallevia.voler.net

import app.sync.OpenBookSyncManager
import java.security.MessageDigest
import java.time.Duration
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSystemClock
import stubserver.Rental
import tw.zallevia.voler.dev.AppStartShadow
import tw.zallevia.voler.dev.LaunchSession
import tw.zallevia.voler.security.APIKeyData
import tw.zallevia.voler.security.APIKeyManager

/**
 * Jobs 7, 8 and 35 from the app's start against its stub server (AppStartShadow points the app's
 * local-server setting at it before onCreate). The app's services are singletons that outlive one
 * start in a sandbox, so each job has a class (and a JVM) of its own.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-mdpi", shadows = [AppStartShadow::class])
abstract class NetStart {
    protected val session = LaunchSession()
    protected val state get() = AppStartShadow.server!!.state
    protected val reader = "reader@example.org"

    @Before fun start() {
        session.launch()
        session.waitFor(1000)
    }

    /** Runs the app's suspending call off the main thread while the screens (and the Turnstile dialog) move. */
    protected fun <T> inBackground(block: suspend () -> T): T {
        val f = CompletableFuture.supplyAsync { runBlocking { block() } }
        val end = System.currentTimeMillis() + 60_000
        while (!f.isDone && System.currentTimeMillis() < end) session.waitFor(100)
        return f.get()
    }
}

/** Job 7: the key comes through the app's chain (App Check stand-in fails, Turnstile gives the proof). */
class ApiKeyChainTest : NetStart() {
    @Test fun apiKeyComesThroughTheVerificationChain() {
        session.run("account local $reader")
        val key = inBackground { APIKeyManager.instance!!.requestApiKey(false) }!!
        val hash = MessageDigest.getInstance("SHA-256").digest(key.toByteArray()).joinToString("") { "%02x".format(it) }
        val issued = state.apiKeys[hash]!!
        assertEquals("low", issued.trustLevel)
        assertEquals(reader, issued.userId)
        assertEquals(key, APIKeyManager.instance!!.loadApiKeyData()!!.apiKey)
    }
}

/** Job 8: the open-book queue's signed call passes the server's check; a bad signature is refused, the app renews its key and retries. */
class SignedRequestTest : NetStart() {
    private val rental by lazy {
        synchronized(state) { Rental(state.nextSeq(), reader, "north", "N0001", "EB0001", "C", state.now(), state.now() + 86400).also { state.rentals.add(it) } }
    }

    /** The app's open-book queue reports the rental; true once the server took it (waits until then or [until]). */
    private fun openBook(until: () -> Boolean = { false }): Boolean {
        val before = state.openBookEvents.size
        inBackground { OpenBookSyncManager.getInstance().enqueue(reader, rental.seqNo, "north", "EB0001", "N0001", "", null) }
        val end = System.currentTimeMillis() + 60_000
        while (state.openBookEvents.size == before && !until() && System.currentTimeMillis() < end) session.waitFor(100)
        return state.openBookEvents.size > before
    }

    @Test fun signedOpenBookIsCheckedByTheServer() {
        session.run("account local $reader")
        assertTrue(openBook())
        assertEquals(emptyList<String>(), state.signingRefusals)
        // A key whose stored key version is wrong signs with the wrong secret: the open-book call is
        // refused, the app drops its key (its silent renewal is App Check only, which fails here)
        // and the call fails. Another call of the app (the renting list after the sign-in) may meet
        // the spoiled key first and have it renewed: then the new key is spoiled in turn.
        val manager = APIKeyManager.instance!!
        val path = "/api/1.00/open-book/android"
        var spoiled: APIKeyData? = null
        for (attempt in 1..3) {
            val data = manager.loadApiKeyData() ?: run { inBackground { manager.requestApiKey(false) }; manager.loadApiKeyData()!! }
            spoiled = data.copy(activeKeyId = data.activeKeyId + 1)
            manager.storage.prefs.edit().putString("api_key_data", manager.storage.gson.toJson(spoiled)).commit()
            val before = synchronized(state) { state.signingRefusals.size }
            val passed = openBook { manager.loadApiKeyData() != spoiled && !OpenBookSyncManager.getInstance().enqueueing.get() }
            if (path !in synchronized(state) { state.signingRefusals.drop(before) }) continue
            assertFalse(passed)
            break
        }
        assertTrue(path in synchronized(state) { state.signingRefusals })
        assertNotEquals(spoiled, manager.loadApiKeyData())
        // The next call gets a new key (through the whole chain unless another call renewed it already) and passes.
        assertTrue(openBook())
        assertNotEquals(spoiled!!.apiKey, manager.loadApiKeyData()!!.apiKey)
    }
}

/** Job 35: a version below the server's minimum gets 426 and the app's update prompt. */
class UpdatePromptTest : NetStart() {
    @Test fun versionBelowTheMinimumShowsTheUpdatePrompt() {
        state.data.minAppVersion = "9.0.0"
        // The 426 interceptor shows a prompt at most every 5 s of uptime; a device is up longer than this start.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10))
        for (cmd in listOf("tap 以電子郵件登入", "type email_text $reader", "type password_text reader-pass", "tap 登入")) session.run(cmd)
        val end = System.currentTimeMillis() + 20_000
        while (ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title } != "請更新 APP" && System.currentTimeMillis() < end) session.waitFor(100)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("請更新 APP", shadowOf(dialog).title)
        assertTrue(shadowOf(dialog).message.contains("9.0.0"))
        // Its update button opens the store page the server named.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        val store = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(state.data.updateStoreUrl, store.dataString)
    }
}

/**
 * Job 7, its QR step: the Turnstile dialog's QR link opens the QR dialog (account, countdown);
 * cancelling it sends the chain on to the emergency key.
 */
class QrFallbackTest : NetStart() {
    private fun shownText(pick: (android.widget.TextView) -> Boolean): android.widget.TextView {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50)
            org.robolectric.shadows.ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS)
            val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } ?: continue
            val all = ArrayList<android.view.View>()
            fun walk(v: android.view.View) { all.add(v); if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
            walk(dialog.window!!.decorView)
            all.filterIsInstance<android.widget.TextView>().firstOrNull(pick)?.let { return it }
        }
        throw AssertionError("not shown")
    }

    @Test fun qrLinkOpensTheQrDialogAndItsCancelEndsInTheEmergencyKey() {
        session.run("account local $reader")
        val call = CompletableFuture.supplyAsync { runBlocking { APIKeyManager.instance!!.requestApiKey(false) } }
        shownText { it.text.startsWith("載入太久嗎") }.performClick()
        assertTrue(shownText { it.text.startsWith("帳號：") }.text.contains(reader))
        assertTrue(Regex("\\d\\d:\\d\\d").matches(shownText { it.text.contains(":") && it.text.length == 5 }.text))
        shownText { it is android.widget.Button && it.text == "取消" }.performClick()
        val end = System.currentTimeMillis() + 30_000
        while (!call.isDone && System.currentTimeMillis() < end) session.waitFor(100)
        val key = call.get()!!
        val hash = MessageDigest.getInstance("SHA-256").digest(key.toByteArray()).joinToString("") { "%02x".format(it) }
        assertEquals("emergency", state.apiKeys[hash]!!.trustLevel)
    }
}
