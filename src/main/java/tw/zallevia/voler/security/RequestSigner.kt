/*
 * Signs an outgoing request with HMAC-SHA256 over its method, path, time, a fresh nonce and a body
 * hash. It returns those values with the signature for the caller to send.
 */
package tw.zallevia.voler.security

import android.util.Base64
import app.apikey.EncodedStrings
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object RequestSigner {
    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class, SigningException.InvalidKeyId::class)
    fun signRequest(
        method: String,
        path: String,
        body: Map<String, Any?>? = null,
        apiKeyHash: String,
        installationId: String,
        activeKeyId: Int
    ): SignedRequest {
        // The secret comes from the keyring entry for activeKeyId; a missing entry aborts with
        // InvalidKeyId before anything else is computed.
        val secret = EncodedStrings.INSTANCE[activeKeyId]?.toByteArray(Charsets.UTF_8) 
            ?: throw SigningException.InvalidKeyId(activeKeyId)

        // Unix time in whole seconds, not milliseconds.
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        val nonce = UUID.randomUUID().toString()
        // An absent or empty body canonicalizes to "", so it hashes as the empty string.
        val bodyHash = APIKeyHashHelper.sha256(JSONCanonicalizer.canonicalize(body))
        
        val methodUpper = method.uppercase()

        // Fields are joined by newlines in a fixed order with the method uppercased, so "post" and
        // "POST" sign alike. Any change to the field order, the separator or the path text changes
        // the signature.
        val message = "$methodUpper\n$path\n$timestamp\n$nonce\n$bodyHash"
        val signature = calculateHmac(message, secret)
        
        return SignedRequest(
            signature = signature,
            timestamp = timestamp,
            nonce = nonce,
            bodyHash = bodyHash,
            apiKeyHash = apiKeyHash,
            installationId = installationId
        )
    }

    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
    private fun calculateHmac(message: String, key: ByteArray): String {
        val mac = Mac.getInstance("HmacSHA256")
        val secretKeySpec = SecretKeySpec(key, "HmacSHA256")
        mac.init(secretKeySpec)
        val signatureBytes = mac.doFinal(message.toByteArray(Charsets.UTF_8))
        // The 32-byte digest becomes a 44-character Base64 string with no line breaks.
        return Base64.encodeToString(signatureBytes, Base64.NO_WRAP)
    }
}
