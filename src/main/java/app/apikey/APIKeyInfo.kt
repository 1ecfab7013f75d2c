/*
 * Immutable API key response holding the key, its lifetime, active key id, server time and trust
 * level.
 */
package app.apikey

data class APIKeyInfo(
    val apiKey: String,
    val ttl: Int,
    val activeKeyId: Int,
    val serverTime: Long,
    val trustLevel: String,
)
