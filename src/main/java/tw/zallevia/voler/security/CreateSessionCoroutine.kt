/*
 * Builds a create-session request from the verifier's installation id, device name and device
 * details, sends it through SecurityApi, and turns the response into a QrSession. An incomplete
 * response or any other exception is raised as QRVerificationException.CreateSessionFailed, while
 * coroutine cancellation passes through unchanged.
 */
package tw.zallevia.voler.security

import android.os.Build
import android.util.Log
import android.webkit.WebView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import tw.zallevia.voler.protocols.QRCreateSessionRequest
import tw.zallevia.voler.protocols.QRDeviceInfo
import tw.zallevia.voler.protocols.SecurityApi
import app.apikey.QrSession
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun QRCodeVerifier.createSession(): QrSession {
    val req = QRCreateSessionRequest(
        installationId = installationId,
        userId = deviceName,
        deviceInfo = QRDeviceInfo(
            model = Build.MODEL,
            osVersion = Build.VERSION.RELEASE,
            webviewVersion = try {
                // The WebView version is optional, so a lookup failure is logged and sent as null
                // instead of stopping session creation.
                WebView.getCurrentWebViewPackage()?.versionName
            } catch (e: Exception) {
                Log.w("QRCodeVerification", "無法取得 WebView 版本", e)
                null
            }
        )
    )

    return try {
        val resp = SecurityApi.service.createQRSession(req)
        val sessionId = resp.sessionId
        val verifyUrl = resp.verifyUrl
        val expiresIn = resp.expiresIn
        // All three fields are required; if the server included an error message, it goes into the
        // exception's cause.
        if (sessionId == null || verifyUrl == null || expiresIn == null) {
            val message = resp.error?.message ?: "回應缺少必要欄位"
            Log.e("QRCodeVerification", "create-session 回應不完整: $message")
            throw QRVerificationException.CreateSessionFailed(
                RuntimeException("create-session 回應不完整: $message")
            )
        }
        QrSession(sessionId, verifyUrl, expiresIn)
    } catch (e: CancellationException) {
        throw e
    } catch (e: QRVerificationException) {
        // Lets the incomplete-response exception thrown above pass without being reported to
        // Crashlytics or wrapped again.
        throw e
    } catch (e: Exception) {
        Log.e("QRCodeVerification", "create-session 失敗", e)
        
        // 記錄到 Crashlytics
        try {
            // Reporting is guarded separately so a Crashlytics error does not replace the original
            // failure.
            FirebaseCrashlytics.getInstance().apply {
                setCustomKey("qr_verification_method", "createSession")
                log("QRCodeVerificationManager.createSession() failed: ${e.message}")
                recordException(e)
            }
        } catch (logException: Exception) {
            Log.e("QRCodeVerification", "Failed to log to Crashlytics", logException)
        }
        
        // 拋出語義化異常
        throw QRVerificationException.CreateSessionFailed(e)
    }
}
