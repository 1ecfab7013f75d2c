package tw.zallevia.voler.sign

import android.app.Application
import android.net.Uri
import auth.AppleCallbackResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import android.content.Intent
import android.os.Bundle
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.DefaultAudience
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginClient
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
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
import com.facebook.internal.FacebookInitProvider
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standins.ProviderSignIn
import stubserver.StubServer

/**
 * The provider stand-ins' answers against the stub server: Apple's page posts to the
 * backend's callback, which sends the browser on to example.reader://apple-callback, whose query the
 * app's AppleCallbackResult reads; the Facebook dialog's answer goes through the real LoginManager; the
 * identity tokens then sign in at sign-in/apple, sign-in/google and sign-in/facebook (jobs 16-18).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProviderStandInsTest {
    private lateinit var server: StubServer
    private val key = JsonParser.parseString(StubServer.defaultDataFile().readText()).asJsonObject["providerTokenKey"].asString
    private val http = OkHttpClient()

    @Before fun start() { server = StubServer.start(0) }
    @After fun stop() { server.stop() }

    /**
     * Posts the given fields, plus fixed model and deviceId values, to sign-in/{provider}/android.
     * It returns the parsed JSON envelope, whether success is true or false.
     */
    private fun signIn(provider: String, form: Map<String, String>): JsonObject {
        val body = FormBody.Builder().apply { form.forEach { (k, v) -> add(k, v) }; add("model", "robolectric"); add("deviceId", "dev-1") }.build()
        return http.newCall(Request.Builder().url(server.apiBaseUrl + "sign-in/$provider/android").post(body).build()).execute()
            .use { JsonParser.parseString(it.body!!.string()).asJsonObject }
    }

    @Test fun appleCallbackReachesTheAppSchemeAndSignsIn() {
        val verifier = "verifier-" + System.nanoTime()
        val nonce = MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()).joinToString("") { "%02x".format(it) }
        // The redirect goes to the stub's own callback, which sends the browser on to the app
        // scheme. The state "s1" must come back unchanged.
        val authorize = Uri.parse("https://appleid.apple.com/auth/authorize").buildUpon()
            .appendQueryParameter("redirect_uri", server.baseUrl + "authorize/apple/android/callback")
            .appendQueryParameter("state", "s1").appendQueryParameter("nonce", nonce).build().toString()
        val callback = Uri.parse(ProviderSignIn.appleAnswer(key, authorize, "ann@example.org", "Ann", "Lee"))
        assertEquals("example.reader", callback.scheme)
        assertEquals("apple-callback", callback.host)
        val params = AppleCallbackResult.parseQuery(java.net.URI(callback.toString()).rawQuery)
        assertEquals("s1", params["state"])
        // The name is sent as a form field because the server uses it only when the token carries
        // no name claim.
        val reply = signIn("apple", mapOf("name" to "Lee Ann", "code" to params["code"]!!, "token" to params["id_token"]!!, "verifier" to verifier))
        assertTrue(reply.toString(), reply["success"].asBoolean)
        assertEquals("ann@example.org", reply["payload"].asJsonObject["email"].asString)
    }

    @Test fun googleAccountChooserAnswerSignsIn() {
        val account = GoogleSignIn.getSignedInAccountFromIntent(ProviderSignIn.googleAnswer(key, "bob@example.org", "Bob")).result
        val reply = signIn("google", mapOf("token" to account.idToken!!))
        assertTrue(reply.toString(), reply["success"].asBoolean)
        assertEquals("Bob", reply["payload"].asJsonObject["name"].asString)
        // A token with one character added must fail its signature check and return success false.
        assertTrue(signIn("google", mapOf("token" to account.idToken!! + "x"))["success"].asBoolean.not())
    }

    @Test fun facebookLoginDialogAnswerSignsIn() {
        val request = LoginClient.Request(LoginBehavior.NATIVE_WITH_FALLBACK, setOf("email", "public_profile"), DefaultAudience.FRIENDS,
            "rerequest", "0000000000000000", "auth-1")
        val launched = Intent().putExtra("com.facebook.LoginFragment:Request", Bundle().apply { putParcelable("request", request) })
        var token: String? = null
        // The manifest's FacebookInitProvider starts the SDK on a device; Robolectric starts providers on request.
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "tw.zallevia.voler.FacebookInitProvider")
        LoginManager.getInstance().onActivityResult(android.app.Activity.RESULT_OK,
            ProviderSignIn.facebookAnswer(key, launched, "0000000000000000", "cat@example.org", "Cat"),
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) { token = result.accessToken.token }
                override fun onCancel() {}
                override fun onError(error: FacebookException) { throw error }
            })
        val reply = signIn("facebook", mapOf("token" to token!!))
        assertTrue(reply.toString(), reply["success"].asBoolean)
    }
}
