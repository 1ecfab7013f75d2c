package tw.zallevia.voler.protocols

import com.squareup.moshi.Json

/**
 * QR Login Request 相關 Data Classes
 *
 * POST /api/security/qr/create-session
 * GET /api/security/qr/poll/{sessionId}
 */

/**
 * QR Session 建立請求
 */
data class QRCreateSessionRequest(
    @Json(name = "installation_id")
    val installationId: String,
    @Json(name = "user_id")
    val userId: String,
    val platform: String = "android",
    val appVersion: String = "5.4.1",
    @Json(name = "device_info")
    val deviceInfo: QRDeviceInfo? = null,
)
