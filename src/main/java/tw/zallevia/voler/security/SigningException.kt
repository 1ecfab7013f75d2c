/*
 * Defines the single signer failure, an invalid key ID, which is shown in the message.
 */
package tw.zallevia.voler.security

/**
 * API Request Signer Exceptions
 */
sealed class SigningException : Exception() {
    data class InvalidKeyId(val keyId: Int) : SigningException() {
        override val message: String
            get() = "無效的 Key ID: $keyId"
    }
}
