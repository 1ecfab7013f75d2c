package app.apikey

import app.util4.encodeCiphertext as encodeWithPrefix
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec

/**
 * AES-GCM encryption of binding credentials. Encrypted values carry the `kc1:` prefix
 * followed by Base64 of the 12-byte IV and the ciphertext; successfully decrypted
 * values are kept in a small access-ordered cache keyed by the stored string.
 */
class BindingCredentialCipher(val database: BindingKeyStore) {
    /**
     * Shared across threads, so every read and write goes through synchronized(cache).
     */
    private val cache = StringLruMap(16, 0.75f, true)

    /** Encrypts [plainText]; returns null when no key is available or encryption fails. */
    fun encrypt(plainText: String): String? {
        // With no key, the result is null rather than a stored plaintext.
        val key = (database.keyState(true) as? FoundState)?.key ?: return null
        return try {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // No IV is passed, so the cipher generates a new one on each call. It is read back and
            // stored in front of the ciphertext.
            cipher.init(Cipher.ENCRYPT_MODE, key)
            val iv = cipher.iv
            val ciphertext = cipher.doFinal(plainText.toByteArray(Charsets.UTF_8))
            val stored = encodeWithPrefix(iv, ciphertext)
            // Caching the new stored string lets a later decrypt of it skip the cipher.
            synchronized(cache) { cache[stored] = plainText }
            stored
        } catch (e: Exception) {
            SecurityLog.error("BindingCredentialCipher.encrypt failed: " + e.javaClass.simpleName, e)
            null
        }
    }

    /**
     * Reads a stored value: unprefixed values are returned as plain values, `kc1:` values
     * are decoded and decrypted. Successful decryptions are cached.
     */
    fun decryptCached(storedKey: String): BindingStoredRead {
        // The lock covers only cache access. Two threads may both decrypt the same value and store
        // the same result.
        synchronized(cache) {
            val cached = cache[storedKey] as String?
            if (cached != null) return CurrentState(cached)
        }
        val opener: (ByteArray, ByteArray) -> OpenResult = ::open
        val result: BindingStoredRead
        // Values without the prefix pass through as plain values and are not treated as corrupt.
        if (!storedKey.startsWith("kc1:")) {
            result = LegacyState(storedKey)
        } else {
            // 12-byte GCM IV followed by the ciphertext
            val parts = try {
                // substring(4) drops "kc1:". Invalid Base64 throws IllegalArgumentException, which
                // ends as corrupt.
                val bytes = Base64.getDecoder().decode(storedKey.substring(4))
                // For example, 40 decoded bytes give a 12-byte IV and 28 bytes of ciphertext plus
                // tag. A value of 12 bytes or fewer counts as corrupt.
                if (bytes.size > 12) bytes.copyOfRange(0, 12) to bytes.copyOfRange(12, bytes.size) else null
            } catch (e: IllegalArgumentException) {
                null
            }
            result = if (parts == null) {
                UnreadableRead
            } else {
                when (val opened = opener(parts.first, parts.second)) {
                    is OpenedState -> CurrentState(opened.value)
                    OpenFailed -> UnreadableRead
                    // A missing key is reported apart from corruption, so the caller can tell the
                    // two cases apart.
                    OpenKeyUnavailable -> KeyUnavailableRead
                }
            }
        }
        // Only successes are cached, so corrupt or key-unavailable values are checked again on
        // every read.
        if (result is CurrentState) {
            synchronized(cache) { cache[storedKey] = result.value }
        }
        return result
    }

    /** Reads a stored site account id; the same rules as [decryptCached]. */
    fun readSiteAccountId(stored: String): BindingStoredRead = decryptCached(stored)

    /** Reads a stored login account or password; the same rules as [decryptCached]. */
    fun readCredential(stored: String): BindingStoredRead = decryptCached(stored)

    fun decrypt(stored: String): BindingStoredRead = decryptCached(stored)

    private fun open(iv: ByteArray, ciphertext: ByteArray): OpenResult {
        val key = (database.keyState(true) as? FoundState)?.key ?: return OpenKeyUnavailable
        return try {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // A 128-bit tag is used. A wrong key or altered bytes fail authentication in doFinal,
            // which returns OpenFailed.
            cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, iv))
            OpenedState(String(cipher.doFinal(ciphertext), Charsets.UTF_8))
        } catch (e: Exception) {
            OpenFailed
        }
    }

    companion object {
        private val secureRandom by lazy { SecureRandom() }

        /** The one cipher the app shares, over the binding key store. */
        val cacheLazy: Lazy<BindingCredentialCipher> = lazy { BindingCredentialCipher(BindingKeyStore()) }

        val instance: BindingCredentialCipher
            get() = cacheLazy.value
    }
}
