package tw.zallevia.voler.security

import android.util.Log
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

/**
 * The waiting end of one Turnstile dialog: the first outcome resumes [continuation], a later one
 * is ignored, because page errors, the QR link and bridge messages can each report one.
 */
class TurnstileCallback(
    val continuation: CancellableContinuation<String>,
    private val manager: TurnstileManager
) {
    // 用於標記是否已完成，避免重複回調
    @Volatile
    var resumed = false

    fun onError(error: TurnstileException) {
        if (resumed) return
        resumed = true

        // SwitchToQRCode 不是錯誤，而是使用者主動尋求替代方案，使用較低優先級的 Log
        if (error is TurnstileException.SwitchToQRCode) {
            Log.i(TAG, error.message)
        } else {
            Log.e(TAG, "Turnstile 驗證失敗: ${error.message}")
        }

        // UserCancelled 和 SwitchToQRCode 不記錄到 Crashlytics
        if (error !is TurnstileException.UserCancelled &&
            error !is TurnstileException.SwitchToQRCode
        ) {
            manager.logToCrashlytics("verification", error)
        }
        // Every error, including SwitchToQRCode and UserCancelled, propagates out of
        // getToken, so callers must catch SwitchToQRCode to start the QR flow.
        continuation.resumeWithException(error)
    }

    companion object {
        private const val TAG = "TurnstileManager"
    }
}
