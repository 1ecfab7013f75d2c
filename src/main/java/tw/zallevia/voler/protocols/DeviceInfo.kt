/*
 * Device details nested in ChallengeRequest; osVersion and sdkInt use snake_case JSON keys.
 */
package tw.zallevia.voler.protocols

import com.squareup.moshi.Json

data class DeviceInfo(
    val model: String,
    val manufacturer: String,
    @Json(name = "os_version") val osVersion: String,
    @Json(name = "sdk_int") val sdkInt: Int
)
