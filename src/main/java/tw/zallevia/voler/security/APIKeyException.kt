/*
 * Defines the two fixed failures of getting an API key, each an object whose message is constant
 * text.
 */
package tw.zallevia.voler.security

/**
 * API Key 相關例外
 */
sealed class APIKeyException : Exception() {
    object NetworkUnavailable : APIKeyException() {
        override val message: String get() = "網路連線不可用"
    }

    object Unavailable : APIKeyException() {
        override val message: String get() = "無法取得 API Key"
    }
}
