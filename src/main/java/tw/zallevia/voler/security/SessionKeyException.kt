/*
 * Defines the two RSA failures, each wrapping a non-null exception whose message is copied into
 * this one's; cause is not set.
 */
package tw.zallevia.voler.security

/**
 * Session Key 相關例外
 */
sealed class SessionKeyException : Exception() {
    data class DecryptionFailed(
        val underlying: Exception
    ) : SessionKeyException() {
        override val message: String
            get() = "RSA 解密失敗: ${underlying.message}"
    }

    data class SigningFailed(
        val underlying: Exception
    ) : SessionKeyException() {
        override val message: String
            get() = "RSA 簽名失敗: ${underlying.message}"
    }
}
