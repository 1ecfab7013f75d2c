/*
 * API key request tied to a challenge session; its property names serve directly as JSON keys.
 */
package tw.zallevia.voler.protocols

data class GetApiKeyRequest(
    val sessionId: String,
    val signature: String,
    val sessionPublicKey: String,
    val installation_id: String,
    val legacy_device_id: String? = null,
    val user_id: String? = null
)
