/*
 * API key reply carrying an encrypted key and its metadata; all fields are nullable and default to
 * null.
 */
package tw.zallevia.voler.protocols

data class GetApiKeyResponse(
    val encryptedAPIKey: String? = null,
    val ttl: Int? = null,
    val activeKeyId: Int? = null,
    val serverTime: Long? = null,
    val trustLevel: String? = null,
    val error: SecurityApiError? = null
)
