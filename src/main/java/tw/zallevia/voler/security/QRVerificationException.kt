/*
 * Defines QR verification failures. The two wrapping cases return their inner exception as cause,
 * so cause chains and stack traces reach it even though it may be null. The expiry and cancel
 * cases carry no data.
 */
package tw.zallevia.voler.security

/**
 * QR Code Verification Exceptions
 */
sealed class QRVerificationException : Exception() {
    class CreateSessionFailed(val underlying: Exception?) : QRVerificationException() {
        override val message: String
            get() = "建立 QR Session 失敗: ${underlying?.message}"
        override val cause: Throwable?
            get() = underlying
    }

    class PollingFailed(val underlying: Exception?) : QRVerificationException() {
        override val message: String
            get() = "QR Polling 失敗: ${underlying?.message}"
        override val cause: Throwable?
            get() = underlying
    }

    /**
     * These are plain classes, not objects, so each throw creates a new instance with its own
     * stack trace.
     */
    class SessionExpired : QRVerificationException() {
        override val message: String get() = "QR Session 已過期"
    }

    class UserCancelled : QRVerificationException() {
        override val message: String get() = "使用者取消 QR 驗證"
    }
}
