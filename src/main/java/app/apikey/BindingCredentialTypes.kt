package app.apikey

import java.util.Base64

/** Result of looking up the binding-credential AES key in the key store. */
sealed interface KeyResult

/** No key under the alias (and none was to be created). */
object KeyMissing : KeyResult {
    override fun toString(): String = "KeyMissing"
}

/** What reading a stored binding credential gives its callers. */
sealed interface BindingStoredRead

/** The stored value could not be decrypted (corrupt or from another key); it never will be. */
object UnreadableState : BindingStoredRead {
    override fun toString(): String = "Unreadable"
}

/** The key is not available now, so the value can't be read yet. */
object MissingState : BindingStoredRead {
    override fun toString(): String = "Missing"
}

/** Result of opening (decrypting) a stored value. */
sealed interface OpenResult

/** Result of the AES-GCM decryption in BindingCredentialCipher.open. */
sealed class BindingCredentialOpenResult

data class OpenSucceeded(val plaintext: String) : BindingCredentialOpenResult()

object OpenFailed : BindingCredentialOpenResult()

object OpenKeyUnavailable : BindingCredentialOpenResult()

/** Outcome of reading a stored credential. */
sealed class CredentialReadResult

/** A "kc1:" value, decrypted. */
data class CredentialDecrypted(val value: String) : CredentialReadResult()

/** A legacy value stored in plain text. */
data class CredentialPlain(val value: String) : CredentialReadResult()

object CredentialCorrupted : CredentialReadResult()

object CredentialUnavailable : CredentialReadResult()

/** "kc1:" + Base64(iv + ciphertext), the inverse of decryptCached's parsing. */
fun encodeWithPrefix(iv: ByteArray, ciphertext: ByteArray): String =
    "kc1:" + Base64.getEncoder().encodeToString(iv + ciphertext)
