/*
 * Hashes an API key with SHA-256 and returns the digest as a lowercase hex string.
 */
package tw.zallevia.voler.security

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object APIKeyHashHelper {

    /**
     * 使用 SHA256 對 TCL API Key 進行雜湊。
     * @param apiKey TCL API 金鑰
     * @return SHA256 hex 字串（64 個字元）
     */
    @Throws(NoSuchAlgorithmException::class)
    fun sha256(apiKey: String): String {
        // Kotlin's toByteArray encodes as UTF-8 by default.
        val bytes = MessageDigest.getInstance("SHA-256").digest(apiKey.toByteArray())
        // "%02x" keeps leading zeros, so each of the 32 digest bytes becomes exactly two
        // characters (a byte 0x0a gives "0a"), for 64 characters in all.
        return bytes.joinToString("") { "%02x".format(it) }
    }
}
