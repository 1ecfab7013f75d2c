/*
 * Decides whether an error code string counts as a security failure. It first normalizes case and
 * surrounding whitespace, then checks exact codes, and finally falls back to substring keyword
 * checks.
 */
package tw.zallevia.voler.security

import java.util.Locale

/**
 * 判定錯誤碼是否為整數 100030–100032 或其他安全類失敗。
 */
object AppCheckSecurityErrorClassifier {

    /**
     * @param code 整數錯誤碼（如 "100030"），或與 SDK／HTTP 對應之安全類字串識別碼。
     * @return 是否為安全類錯誤。
     */
    fun isSecurityErrorCode(code: String): Boolean {
        // Because the code is trimmed and uppercased first, " http_401 " matches HTTP_401 and
        // "app_check_failed" matches APP_CHECK.
        val normalized = code.trim().uppercase(Locale.ROOT)
        return when (normalized) {
            "100030", "100031", "100032" -> true
            else -> {
                // The HTTP codes must match exactly, so "HTTP_4010" is false. The keywords match
                // anywhere in the string, so "X_FORBIDDEN_Y" is true.
                normalized == "HTTP_401" ||
                    normalized == "HTTP_403" ||
                    normalized.contains("APP_CHECK") ||
                    normalized.contains("TOKEN_INVALID") ||
                    normalized.contains("NO_TOKEN") ||
                    normalized.contains("INVALID_TOKEN") ||
                    normalized.contains("UNAUTHORIZED") ||
                    normalized.contains("FORBIDDEN")
            }
        }
    }
}
