package tw.zallevia.voler.sign

import android.app.Application
import android.net.Uri
import auth.AppleCallbackResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.security.MessageDigest
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standins.ProviderSignIn
import stubserver.StubServer

/**
 * The provider stand-ins' answers (jobs 16, 17) against the stub server: Apple's page posts to the
 * backend's callback, which sends the browser on to example.reader://apple-callback, whose query the
 * app's AppleCallbackResult reads; the identity tokens then sign in at sign-in/apple and sign-in/google.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProviderStandInsTest {
    private lateinit var server: StubServer
    private val key = JsonParser.parseString(StubServer.defaultDataFile().readText()).asJsonObject["providerTokenKey"].asString
    private val http = OkHttpClient()

    @Before fun start() { server = StubServer.start(0) }
    @After fun stop() { server.stop() }

    private fun signIn(provider: String, form: Map<String, String>): JsonObject {
        val body = FormBody.Builder().apply { form.forEach { (k, v) -> add(k, v) }; add("model", "robolectric"); add("deviceId", "dev-1") }.build()
        return http.newCall(Request.Builder().url(server.apiBaseUrl + "sign-in/$provider/android").post(body).build()).execute()
            .use { JsonParser.parseString(it.body!!.string()).asJsonObject }
    }

    @Test fun appleCallbackReachesTheAppSchemeAndSignsIn() {
        val verifier = "verifier-" + System.nanoTime()
        val nonce = MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()).joinToString("") { "%02x".format(it) }
        val authorize = Uri.parse("https://appleid.apple.com/auth/authorize").buildUpon()
            .appendQueryParameter("redirect_uri", server.baseUrl + "authorize/apple/android/callback")
            .appendQueryParameter("state", "s1").appendQueryParameter("nonce", nonce).build().toString()
        val callback = Uri.parse(ProviderSignIn.appleAnswer(key, authorize, "ann@example.org", "Ann", "Lee"))
        assertEquals("example.reader", callback.scheme)
        assertEquals("apple-callback", callback.host)
        val params = AppleCallbackResult.parseQuery(java.net.URI(callback.toString()).rawQuery)
        assertEquals("s1", params["state"])
        val reply = signIn("apple", mapOf("name" to "Lee Ann", "code" to params["code"]!!, "token" to params["id_token"]!!, "verifier" to verifier))
        assertTrue(reply.toString(), reply["success"].asBoolean)
        assertEquals("ann@example.org", reply["payload"].asJsonObject["email"].asString)
    }

    @Test fun googleAccountChooserAnswerSignsIn() {
        val account = GoogleSignIn.getSignedInAccountFromIntent(ProviderSignIn.googleAnswer(key, "bob@example.org", "Bob")).result
        val reply = signIn("google", mapOf("token" to account.idToken!!))
        assertTrue(reply.toString(), reply["success"].asBoolean)
        assertEquals("Bob", reply["payload"].asJsonObject["name"].asString)
        assertTrue(signIn("google", mapOf("token" to account.idToken!! + "x"))["success"].asBoolean.not())
    }
}
