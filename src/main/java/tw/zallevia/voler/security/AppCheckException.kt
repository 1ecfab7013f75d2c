/*
 * Defines App Check failures: a fixed not-initialized object, and a case that wraps an optional
 * underlying exception in its message.
 */
package tw.zallevia.voler.security

/**
 * App Check 驗證相關例外
 */
sealed class AppCheckException : Exception() {
    object NotInitialized : AppCheckException() {
        override val message: String get() = "App Check 尚未初始化"
    }

    data class AllRetriesFailed(
        val underlying: Exception?
    ) : AppCheckException() {
        override val message: String
            get() = "App Check 所有重試都失敗: ${underlying?.message}"
    }
}
