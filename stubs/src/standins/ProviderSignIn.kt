// Stand-ins for what the sign-in providers answer, where their own app or site would answer: the
// Google account chooser (Play services' SignInHubActivity), the Facebook login dialog
// (FacebookActivity) and Apple's sign-in page. Each takes the request the app's own code launched
// through the provider's real package and gives back the answer that package hands to the app: the
// activity-result Intent for Google and Facebook, the callback URL for Apple. The identity tokens
// in those answers are HS256 tokens signed with the provider key of stubs/server/data.json
// (providerTokenKey), which the stub server checks when the app sends them to sign-in/google,
// sign-in/facebook and sign-in/apple.
package standins

import android.content.Intent
import android.net.Uri
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.login.LoginClient
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Base64
import java.util.Date
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject

object ProviderSignIn {

    /** An HS256 token from [provider] for the person [sub]. */
    fun idToken(key: String, provider: String, sub: String, email: String, name: String, nonce: String? = null): String {
        val enc = Base64.getUrlEncoder().withoutPadding()
        val claims = JSONObject().put("iss", provider).put("sub", sub).put("email", email).put("name", name)
            .put("exp", System.currentTimeMillis() / 1000 + 600)
        if (nonce != null) claims.put("nonce", nonce)
        val head = enc.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray()) + "." +
            enc.encodeToString(claims.toString().toByteArray())
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key.toByteArray(), "HmacSHA256")) }
        return head + "." + enc.encodeToString(mac.doFinal(head.toByteArray()))
    }

    /** The result the Google account chooser gives when [email] is picked: the account with its id token. */
    fun googleAnswer(key: String, email: String, name: String): Intent {
        val sub = email.substringBefore('@')
        val account = GoogleSignInAccount.zab(JSONObject().put("id", sub).put("tokenId", idToken(key, "google", sub, email, name))
            .put("email", email).put("displayName", name).put("expirationTime", System.currentTimeMillis() / 1000 + 3600)
            .put("obfuscatedIdentifier", sub).put("grantedScopes", JSONArray().put("email").put("openid")).toString())
        return Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
    }

    /** The result the Facebook login dialog gives for the request in [launched] once [email] logs in. */
    fun facebookAnswer(key: String, launched: Intent, appId: String, email: String, name: String): Intent {
        @Suppress("DEPRECATION")
        val request = launched.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<LoginClient.Request>("request")!!
        val sub = email.substringBefore('@')
        val token = AccessToken(idToken(key, "facebook", sub, email, name), appId, sub, request.permissions, null, null,
            AccessTokenSource.WEB_VIEW, Date(System.currentTimeMillis() + 3_600_000), Date(), Date(System.currentTimeMillis() + 3_600_000))
        return Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token))
    }

    /**
     * Apple's sign-in page at [authorizeUrl] once [email] signs in: it posts the code and id token
     * (with the page's nonce) to the page's redirect_uri, the app backend, and returns the address
     * the backend sends the browser on to, the app's callback.
     */
    fun appleAnswer(key: String, authorizeUrl: String, email: String, firstName: String, lastName: String): String {
        val page = Uri.parse(authorizeUrl)
        val sub = email.substringBefore('@')
        val form = mapOf(
            "state" to page.getQueryParameter("state")!!,
            "code" to "c" + System.nanoTime(),
            "id_token" to idToken(key, "apple", sub, email, "", page.getQueryParameter("nonce")),
            "user" to JSONObject().put("email", email).put("name", JSONObject().put("firstName", firstName).put("lastName", lastName)).toString(),
        ).entries.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }
        val conn = URL(page.getQueryParameter("redirect_uri")).openConnection() as HttpURLConnection
        conn.instanceFollowRedirects = false
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        conn.outputStream.use { it.write(form.toByteArray()) }
        check(conn.responseCode == 302) { "redirect_uri answered ${conn.responseCode}" }
        return conn.getHeaderField("Location").also { conn.disconnect() }
    }
}
