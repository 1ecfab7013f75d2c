/*
 * Defines Turnstile verification failures as a sealed hierarchy, so a when over it can cover every
 * case. Cases that carry a reason or error code are data classes that put that value into the
 * message. The rest are plain classes, so each throw creates a fresh instance.
 */
package tw.zallevia.voler.security

/**
 * Turnstile 驗證相關例外
 */
sealed class TurnstileException : Exception() {
    class NoActivityAvailable : TurnstileException() {
        override val message: String get() = "無法取得當前 Activity，無法顯示 Turnstile 驗證"
    }

    data class LoadFailed(val reason: String) : TurnstileException() {
        override val message: String
            get() = "Turnstile Widget 載入失敗: $reason"
    }

    class Timeout : TurnstileException() {
        override val message: String get() = "Turnstile 驗證超時"
    }

    data class VerificationFailed(val errorCode: String) : TurnstileException() {
        override val message: String
            get() = "Turnstile 驗證失敗: $errorCode"
    }

    class TokenExpired : TurnstileException() {
        override val message: String get() = "Turnstile Token 已過期"
    }

    class UserCancelled : TurnstileException() {
        override val message: String get() = "用戶取消 Turnstile 驗證"
    }

    data class ConfigurationError(val reason: String) : TurnstileException() {
        override val message: String
            get() = "Turnstile 配置錯誤: $reason"
    }

    /**
     * The message records that the user chose QR cross-device verification instead, not that the
     * widget itself failed.
     */
    class SwitchToQRCode : TurnstileException() {
        override val message: String get() = "使用者改用 QR 跨裝置驗證"
    }
}
