/*
 * Gathers the failure cases of fetching an API key into one sealed hierarchy, so a when over it
 * can cover every case. Each case overrides message, building the text from its own fields each
 * time it is read. Wrapping cases keep the inner exception as a property, and cause is never set,
 * so it stays null.
 */
package tw.zallevia.voler.security

/**
 * API Key 取得過程中的所有可能失敗情況
 */
sealed class APIKeyFetchException : Exception() {
    // Challenge 請求失敗
    data class ChallengeRequestFailed(
        val code: String,
        val errorMessage: String
    ) : APIKeyFetchException() {
        override val message: String
            get() = "Challenge 請求失敗: [$code] $errorMessage"
    }

    /**
     * underlying may be null, and so may its message; either way the interpolated text ends in the
     * literal word null.
     */
    data class AllVerificationsFailed(
        val underlying: Exception?
    ) : APIKeyFetchException() {
        override val message: String
            get() = "所有驗證方式都失敗: ${underlying?.message}"
    }

    // Emergency Bypass 失敗
    data class EmergencyBypassFailed(
        val underlying: APIKeyFetchException?
    ) : APIKeyFetchException() {
        /**
         * Only another APIKeyFetchException can be wrapped, so its full message is nested inside
         * this one.
         */
        override val message: String
            get() = "Emergency Bypass 失敗: ${underlying?.message}"
    }

    /**
     * Wraps a SessionKeyException, whose own message already says RSA, so the text reads like
     * 簽名失敗: RSA 簽名失敗: followed by the root message.
     */
    data class SigningFailed(
        val underlying: SessionKeyException
    ) : APIKeyFetchException() {
        override val message: String
            get() = "簽名失敗: ${underlying.message}"
    }

    data class DecryptionFailed(
        val underlying: SessionKeyException
    ) : APIKeyFetchException() {
        override val message: String
            get() = "解密失敗: ${underlying.message}"
    }

    // API Key 取得失敗
    data class GetApiKeyFailed(
        val code: String,
        val errorMessage: String
    ) : APIKeyFetchException() {
        override val message: String
            get() = "API Key 取得失敗: [$code] $errorMessage"
    }

    // 網路錯誤
    data class NetworkError(
        val underlying: Exception
    ) : APIKeyFetchException() {
        override val message: String
            get() = "網路錯誤: ${underlying.message}"
    }
}
