package tw.zallevia.voler.protocols

import com.squareup.moshi.Json

/**
 * QR Login 裝置資訊
 */
data class QRDeviceInfo(
    val model: String,
    @Json(name = "os_version")
    val osVersion: String,
    @Json(name = "webview_version")
    val webviewVersion: String? = null,
)
