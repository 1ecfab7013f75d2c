/*
 * Request that opens a challenge session; only sessionPublicKey lacks a default, and Moshi writes
 * installationId and deviceInfo under snake_case JSON keys.
 */
package tw.zallevia.voler.protocols

import com.squareup.moshi.Json

data class ChallengeRequest(
    val platform: String = "android",
    val appVersion: String = "5.4.1",
    val sessionPublicKey: String,
    val appCheckToken: String? = null,
    val turnstileToken: String? = null,
    val qrVerificationProof: String? = null,
    @Json(name = "installation_id") val installationId: String? = null,
    @Json(name = "device_info") val deviceInfo: DeviceInfo? = null
)
