/*
 * Stand-in backend (stub server), not part of the app: the server half of the app's crypto.
 * - request signing of protected paths (network.RequestSigningInterceptor): HMAC-SHA256 over
 *   METHOD\npath\ntimestamp\nnonce\nsha256hex(body) with the keyring secret of the key's activeKeyId;
 * - the form "secret" (cores.Security.secret / app.sync.RequestSigner.sign): the template refilled
 *   from the request's fields and hashed;
 * - the challenge/API-key exchange (security.ApiKeyFetcher, SessionKeyManager): RSA-OAEP SHA-256
 *   to the client's session key, RSA-PSS SHA-256 (salt 32) signature check;
 * - book keys and book files (cores.Security.decryptBookKey / decryptFile), the inverse here.
 * The contract is /work/wt/NOTES-crypto.md (helper "net"), kept by the app's cores.Security.
 */
package stubserver

import app.apikey.EncodedStrings
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.PublicKey
import java.security.Signature
import java.security.spec.MGF1ParameterSpec
import java.security.spec.PSSParameterSpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import javax.crypto.spec.SecretKeySpec

class StubCrypto(private val state: StubState) {

    // --- hashing helpers ---

    fun sha256Hex(text: String): String = hex(MessageDigest.getInstance("SHA-256").digest(text.toByteArray()))
    fun sha1Hex(text: String): String = hex(MessageDigest.getInstance("SHA-1").digest(text.toByteArray()))
    fun hex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }

    fun hmacSha256(key: ByteArray, message: String): ByteArray =
        Mac.getInstance("HmacSHA256").run { init(SecretKeySpec(key, "HmacSHA256")); doFinal(message.toByteArray()) }

    // --- request signing (protected paths) ---

    /** The keyring secret for a key version, read from the app's own keyring class. */
    fun keyringSecret(activeKeyId: Int): String? = EncodedStrings.INSTANCE[activeKeyId]

    fun requestSignature(activeKeyId: Int, method: String, path: String, timestamp: String, nonce: String, body: String): String? {
        val secret = keyringSecret(activeKeyId) ?: return null
        val message = "${method.uppercase()}\n$path\n$timestamp\n$nonce\n${sha256Hex(body)}"
        return Base64.getEncoder().encodeToString(hmacSha256(secret.toByteArray(), message))
    }

    // --- the form "secret" ---

    /** The /*SALT*/ value the app fills in (kept out of the request): keyring row 0. */
    fun salt(): String = keyringSecret(SALT_KEY_ID) ?: ""

    /** Fills a signing template as the app does, from the values the request carried. */
    fun fill(template: String, ts: String, model: String, accountId: String, deviceId: String): String =
        template.replace("/*TS*/", ts).replace("/*SALT*/", salt()).replace("/*MODEL*/", model)
            .replace("/*ACCOUNT_ID*/", accountId).replace("/*DEVICE_ID*/", deviceId)

    fun secretOf(filled: String): String = sha256Hex(filled)

    // --- security API: session key exchange ---

    fun publicKeyFromPem(pem: String): PublicKey {
        val b64 = pem.replace("-----BEGIN PUBLIC KEY-----", "").replace("-----END PUBLIC KEY-----", "")
            .filter { !it.isWhitespace() }
        return KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(b64)))
    }

    fun encryptTo(key: PublicKey, data: ByteArray): String {
        val cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key, OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT))
        return Base64.getEncoder().encodeToString(cipher.doFinal(data))
    }

    fun verifyPss(key: PublicKey, data: ByteArray, signatureB64: String): Boolean = try {
        val sig = Signature.getInstance("RSASSA-PSS")
        sig.setParameter(PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1))
        sig.initVerify(key)
        sig.update(data)
        sig.verify(Base64.getMimeDecoder().decode(signatureB64))
    } catch (e: Exception) {
        false
    }

    // --- provider id tokens (HS256 JWT signed with data.providerTokenKey) ---

    /** The claims of a token the provider stand-ins signed, or null when the signature or expiry fails. */
    fun verifyIdToken(token: String): Map<String, Any?>? {
        val parts = token.split('.')
        if (parts.size != 3 || state.data.providerTokenKey.isEmpty()) return null
        val expected = Base64.getUrlEncoder().withoutPadding()
            .encodeToString(hmacSha256(state.data.providerTokenKey.toByteArray(), parts[0] + "." + parts[1]))
        if (expected != parts[2]) return null
        @Suppress("UNCHECKED_CAST")
        val claims = gson.fromJson(String(Base64.getUrlDecoder().decode(parts[1])), Map::class.java) as Map<String, Any?>
        val exp = (claims["exp"] as? Number)?.toLong()
        if (exp != null && exp < state.now()) return null
        return claims
    }

    /** A token of the provider stand-in [issuer] for [sub], valid ten minutes (the form verifyIdToken checks). */
    fun issueIdToken(issuer: String, sub: String): String {
        val enc = Base64.getUrlEncoder().withoutPadding()
        val head = enc.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray()) + "." +
            enc.encodeToString(gson.toJson(mapOf("iss" to issuer, "sub" to sub, "exp" to state.now() + 600)).toByteArray())
        return head + "." + enc.encodeToString(hmacSha256(state.data.providerTokenKey.toByteArray(), head))
    }

    // --- book keys and files ---

    /**
     * The book-key answer (NOTES-crypto.md section 4): Base64 of AES/CBC/PKCS5 (key SHA-256(SALT + bookId),
     * IV 16 zero bytes) over the lowercase hex text of the file key.
     */
    fun wrapBookKey(bookId: String, fileKey: ByteArray): String {
        val kek = MessageDigest.getInstance("SHA-256").digest((salt() + bookId).toByteArray())
        return Base64.getEncoder().encodeToString(aesCbc(kek, hex(fileKey).toByteArray(Charsets.US_ASCII)))
    }

    /** A book file as the app decrypts it (section 5): AES/CBC/PKCS5 under the file key, IV 16 zero bytes. */
    fun encryptFile(fileKey: ByteArray, plain: ByteArray): ByteArray = aesCbc(fileKey, plain)

    private fun aesCbc(key: ByteArray, plain: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(ByteArray(16)))
        return cipher.doFinal(plain)
    }

    companion object {
        const val SALT_KEY_ID = 0
    }
}
