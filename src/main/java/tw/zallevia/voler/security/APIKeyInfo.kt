/*
 * Holds an API key together with its ttl, active key id, server time and trust level as one
 * immutable value.
 */
package tw.zallevia.voler.security

data class APIKeyInfo(
    val apiKey: String,
    val ttl: Int,
    val activeKeyId: Int,
    val serverTime: Long,
    val trustLevel: String
)
