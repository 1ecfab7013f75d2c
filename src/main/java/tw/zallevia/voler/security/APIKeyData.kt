package tw.zallevia.voler.security

/**
 * API Key 資料
 */
data class APIKeyData(
    val apiKey: String,
    val activeKeyId: Int,
    val expiresAt: Long,
    val trustLevel: String = "high"
)
