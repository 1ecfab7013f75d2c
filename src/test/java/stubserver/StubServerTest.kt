/*
 * Test of the stand-in backend (stubs/server): starts it in-process and checks over HTTP that a
 * wrong library password fails and that a rent then shows in the renting list. The client side
 * (API-key exchange, request signing, form secret) is done here the way the app does it.
 */
package stubserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.security.KeyPairGenerator
import java.security.Signature
import java.security.spec.MGF1ParameterSpec
import java.security.spec.PSSParameterSpec
import java.util.Base64
import java.util.TreeMap
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import javax.crypto.spec.SecretKeySpec
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class StubServerTest {
    /**
     * Replaced before each test and stopped after it. Every URL is built from its baseUrl, and the
     * signing code reads its state.crypto.
     */
    private lateinit var server: StubServer
    private val http = OkHttpClient()
    /**
     * Random per test instance. It is sent as installation_id in the key exchange, as deviceId in
     * signed forms and as the X-Installation-ID header.
     */
    private val installationId = UUID.randomUUID().toString()

    @Before fun start() { server = StubServer.start(0) }
    @After fun stop() { server.stop() }

    /**
     * Unsigned form POST, used here only for library sign-in.
     */
    private fun post(path: String, form: Map<String, String>): JsonObject {
        val body = FormBody.Builder().apply { form.forEach { (k, v) -> add(k, v) } }.build()
        return call(Request.Builder().url(server.baseUrl + path).post(body).build())
    }

    /**
     * Runs the request synchronously, closes the response through use and parses the body as one
     * JSON object. A null body or a reply that is not an object throws and fails the test.
     */
    private fun call(request: Request): JsonObject = http.newCall(request).execute().use {
        JsonParser.parseString(it.body!!.string()).asJsonObject
    }

    /**
     * Adds the identity fields and a secret computed with the server's own crypto helper. The
     * secret comes from a template in which y follows the account id and z follows the device id.
     * The identity map is added last, so it overrides any key of the same name in extra.
     */
    private fun signedForm(account: String, z: String, y: String = "", extra: Map<String, String>): Map<String, String> {
        val ts = (System.currentTimeMillis() / 1000).toString()
        val c = server.state.crypto
        val secret = c.secretOf(c.fill("/*TS*//*SALT*//*MODEL*//*ACCOUNT_ID*/$y/*DEVICE_ID*/$z", ts, "Pixel", account, installationId))
        return extra + mapOf("account" to account, "model" to "Pixel", "deviceId" to installationId, "ts" to ts, "secret" to secret)
    }

    /** The challenge-response exchange of security.ApiKeyFetcher (emergency path). */
    private fun apiKey(): Pair<String, Int> {
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        // PEM text of the X.509-encoded public key, Base64 split into 64-character lines.
        val pem = "-----BEGIN PUBLIC KEY-----\n" + Base64.getEncoder().encodeToString(pair.public.encoded).chunked(64).joinToString("\n") + "\n-----END PUBLIC KEY-----"
        val json = "application/json".toMediaType()
        val request = JsonObject().apply {
            addProperty("sessionPublicKey", pem); addProperty("installation_id", installationId)
            add("device_info", JsonObject().apply { addProperty("model", "Pixel"); addProperty("os_version", "15"); addProperty("sdk_int", 35) })
        }
        val challenge = call(Request.Builder().url(server.baseUrl + "api/security/request-challenge").post(request.toString().toRequestBody(json)).build())
        // OAEP with SHA-256 for both the digest and MGF1; decrypting server data fails if the
        // server pads differently.
        val oaep = OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT)
        fun decrypt(b64: String) = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
            .apply { init(Cipher.DECRYPT_MODE, pair.private, oaep) }.doFinal(Base64.getDecoder().decode(b64))
        val bytes = decrypt(challenge["encryptedChallenge"].asString)
        // RSA-PSS over the decrypted challenge bytes, using SHA-256, a 32-byte salt and trailer
        // field 1.
        val sig = Signature.getInstance("RSASSA-PSS").apply {
            setParameter(PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1)); initSign(pair.private); update(bytes)
        }.sign()
        val body = JsonObject().apply {
            addProperty("sessionId", challenge["sessionId"].asString); addProperty("signature", Base64.getEncoder().encodeToString(sig))
            addProperty("sessionPublicKey", pem); addProperty("installation_id", installationId)
        }
        val reply = call(Request.Builder().url(server.baseUrl + "api/security/get-api-key").post(body.toString().toRequestBody(json)).build())
        // The key text is later hashed into X-API-Key-Hash, and the key id picks the HMAC secret
        // in signedPost.
        return String(decrypt(reply["encryptedAPIKey"].asString)) to reply["activeKeyId"].asInt
    }

    /** What network.RequestSigningInterceptor sends: the form as canonical JSON plus the signing headers. */
    private fun signedPost(path: String, form: Map<String, String>, key: Pair<String, Int>): JsonObject {
        // TreeMap sorts the keys so the JSON comes out in a fixed order, and ts becomes a Long so
        // it is written as a number. For example, ts "100" serializes as 100, not "100".
        val sorted = TreeMap<String, Any>(form.mapValues { (k, v) -> if (k == "ts") v.toLong() else v })
        val body = gson.toJson(sorted)
        val c = server.state.crypto
        val ts = (System.currentTimeMillis() / 1000).toString()
        val nonce = UUID.randomUUID().toString()
        val urlPath = "/api/1.00/$path"
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(c.keyringSecret(key.second)!!.toByteArray(), "HmacSHA256")) }
        // Signs the method, path, timestamp, nonce and the body's SHA-256 hex, joined by newlines.
        // The body sent below is the same string that was hashed.
        val signature = Base64.getEncoder().encodeToString(mac.doFinal("POST\n$urlPath\n$ts\n$nonce\n${c.sha256Hex(body)}".toByteArray()))
        // urlPath starts with a slash while post appends paths without one, so the base URL's
        // trailing slash is trimmed here.
        return call(Request.Builder().url(server.baseUrl.trimEnd('/') + urlPath)
            .post(body.toRequestBody("application/json; charset=utf-8".toMediaType()))
            .header("X-App-Version", "5.4.1").header("X-API-Key-Hash", c.sha256Hex(key.first))
            .header("X-Installation-ID", installationId).header("X-Signature", signature)
            .header("X-Nonce", nonce).header("X-Timestamp", ts).build())
    }

    @Test fun wrongPasswordFailsAndRentShowsInRentingList() {
        val wrong = post("api/1.00/sign-in/library/android", mapOf("siteId" to "north", "siteAccountId" to "N0001", "sitePassword" to "9999"))
        assertFalse(wrong["success"].asBoolean)
        // A wrong password has to yield status 410 inside the error object.
        assertEquals(410, wrong["error"].asJsonObject["status"].asInt)

        val signIn = post("api/1.00/sign-in/library/android", mapOf("siteId" to "north", "siteAccountId" to "N0001", "sitePassword" to "1234"))
        assertTrue(signIn["success"].asBoolean)
        val payload = signIn["payload"].asJsonObject
        val account = payload["accountId"].asString
        val token = payload["token"].asString
        // The API key is fetched after sign-in, and the renting-list call reuses it.
        val key = apiKey()

        // For the rent, y is the sign-in token and z is siteAccountId, siteId and bookId
        // concatenated.
        val rent = signedPost("rent/android", signedForm(account, "N0001northEB0001", y = token,
            extra = mapOf("token" to token, "siteId" to "north", "siteAccountId" to "N0001", "bookId" to "EB0001")), key)
        assertTrue(rent.toString(), rent["success"].asBoolean)

        // Expects exactly one book, so the list has to hold only the rental made above.
        val list = signedPost("renting-list/android", signedForm(account, "", extra = emptyMap()), key)
        assertTrue(list.toString(), list["success"].asBoolean)
        assertEquals(listOf("EB0001"), list["payload"].asJsonArray.map { it.asJsonObject["bookId"].asString })
    }
}
