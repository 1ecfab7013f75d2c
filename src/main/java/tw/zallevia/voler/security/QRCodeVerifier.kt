/*
 * Runs a cross-device QR check. runVerificationFlow creates a session on the IO dispatcher, then
 * generateQrCode draws the session's verifyUrl into a bitmap and hands it to ShowQrDialogAction on
 * the main thread. It then launches pollVerification on IO and suspends on a CompletableDeferred
 * until a proof string or an error arrives. The VerificationDialogState and the deferred are
 * shared by the dialog action and the poller, and pollVerification sets the dismissed flag before
 * each completion it makes, so only the first path here that sets it completes the deferred. When
 * the wait ends, the polling job is cancelled and the dialog is dismissed.
 */
package tw.zallevia.voler.security

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import app.apikey.QrSession
import app.apikey.ShowQrDialogAction
import app.apikey.VerificationDialogState
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tw.zallevia.voler.protocols.SecurityApi

/**
 *   QR Code 跨裝置驗證（Polling 模式）
 */
class QRCodeVerifier(
    val activity: Activity,
    internal val installationId: String,
    internal val deviceName: String
) {

    /** Closes the dialog and stops its timer through the shared state. */
    fun dismissDialog(dialogState: VerificationDialogState) {
        dialogState.dismiss()
    }

    /**
     *   Polling 狀態檢查，結果寫入 deferred
     */
    suspend fun pollVerification(
        session: QrSession,
        dialogState: VerificationDialogState,
        deferred: CompletableDeferred<String>
    ) {
        try {
            // The first request waits 5 s, then at most 100 requests go out 3 s apart, so polling
            // gives up after roughly 5 + 100 × 3 = 305 s plus request time.
            delay(POLLING_INITIAL_DELAY_MS)

            // This counts only back-to-back failed requests, and any response resets it to zero:
            // four failures, a success, then four more failures never reach the limit of 5.
            var consecutiveFailures = 0

            for (i in 0 until MAX_POLLING_ATTEMPTS) {
                // 檢查 Dialog 是否已取消
                if (dialogState.dismissed) return

                val response = try {
                    SecurityApi.service.pollQRSession(
                        sessionId = session.sessionId,
                        installationId = installationId
                    )
                    // 成功通訊 → 重置失敗計數
                        .also { consecutiveFailures = 0 }

                } catch (e: QRVerificationException) {
                    // Rethrowing here keeps domain errors out of the retry counter and sends them
                    // to the outer catch, which forwards them to the deferred.
                    throw e  // 業務異常，向上傳播

                } catch (e: Exception) {
                    //  暫時性失敗：增加計數
                    consecutiveFailures++
                    android.util.Log.w(
                        TAG,
                        "Polling #${i + 1} 失敗 (連續第 $consecutiveFailures 次): ${e.message}"
                    )

                    //  若連續失敗達 5 次，放棄 Polling
                    if (consecutiveFailures >= 5) {
                        android.util.Log.e(TAG, "Polling 連續失敗 5 次，中斷")
                        throw QRVerificationException.PollingFailed(e)
                    }

                    // 繼續下一次 Polling
                    delay(POLLING_INTERVAL_MS)
                    // The status handling below is skipped because no response exists on this
                    // path.
                    continue
                }

                //  根據 Status 決策
                when (response.status) {
                    "pending" -> {
                        android.util.Log.d(
                            TAG,
                            "Polling #${i + 1}: pending, 剩餘 ${response.remainingSeconds}s"
                        )
                        // 繼續 Polling
                    }

                    "expired" -> {
                        android.util.Log.w(TAG, "QR Session 已過期")
                        if (!dialogState.dismissed) {
                            dialogState.dismissed = true
                            deferred.completeExceptionally(
                                QRVerificationException.SessionExpired()
                            )
                        }
                        return
                    }

                    "verified" -> {
                        //  關鍵防禦：驗證 verificationProof
                        val proof = response.verificationProof
                        // A null or empty proof counts as a failure, so callers never receive an
                        // empty string as a successful result.
                        if (proof.isNullOrEmpty()) {
                            android.util.Log.e(TAG, "verified 但 proof 為空")
                            deferred.completeExceptionally(
                                QRVerificationException.PollingFailed(
                                    RuntimeException("verified 回應中缺少 verificationProof")
                                )
                            )
                            return
                        }

                        // 驗證成功
                        android.util.Log.i(TAG, "QR 驗證完成，取得 proof")
                        if (!dialogState.dismissed) {
                            dialogState.dismissed = true
                            deferred.complete(proof)
                        }
                        return
                    }

                    else -> {
                        // An unrecognised status is logged and treated like pending, which uses up
                        // one of the 100 attempts.
                        android.util.Log.w(TAG, "未知的 poll 狀態: ${response.status}")
                        // 繼續 Polling（容錯處理）
                    }
                }

                delay(POLLING_INTERVAL_MS)
            }

            //   到達最大嘗試次數
            if (!dialogState.dismissed) {
                // This runs only when every attempt ended without a terminal status, and it
                // reports SessionExpired, the same as a server-side expiry.
                dialogState.dismissed = true
                deferred.completeExceptionally(
                    QRVerificationException.SessionExpired()
                )
            }

        } catch (e: QRVerificationException) {
            if (!dialogState.dismissed) {
                dialogState.dismissed = true
                deferred.completeExceptionally(e)
            }
        } catch (e: Exception) {
            // Any other error, including one from the initial delay, is wrapped as PollingFailed,
            // so the awaiting caller sees only QRVerificationException types from this method.
            if (!dialogState.dismissed) {
                dialogState.dismissed = true
                deferred.completeExceptionally(
                    QRVerificationException.PollingFailed(e)
                )
            }
        }
    }

    /**
     *   生成並顯示 QR Code 對話框，等待驗證後返回 verificationProof
     */
    suspend fun generateQrCode(session: QrSession): String {
        // 生成 QR Code
        val size = (QR_SIZE_DP * activity.resources.displayMetrics.density).toInt()
        val hints = mapOf(
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H, // 高容錯率
            EncodeHintType.MARGIN to 1
        )

        // The matrix is encoded at the final pixel size with level H error correction and a
        // one-module margin; for example, 280 dp at density 2.0 gives a 560 × 560 matrix.
        val bitMatrix: BitMatrix = QRCodeWriter().encode(
            session.verifyUrl,
            BarcodeFormat.QR_CODE,
            size,
            size,
            hints
        )

        // 轉換為 Bitmap
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565)
        // Each matrix cell becomes one pixel, and RGB_565 is enough because only black and white
        // are written.
        for (x in 0 until size) {
            for (y in 0 until size) {
                bitmap.setPixel(
                    x, y,
                    if (bitMatrix[x, y]) Color.BLACK else Color.WHITE
                )
            }
        }

        //  由 Polling 完成的驗證結果
        val deferred = CompletableDeferred<String>()
        val dialogState = VerificationDialogState()

        // The dialog is started on the main thread before polling is launched.
        @Suppress("UNCHECKED_CAST")
        withContext(
            Dispatchers.Main,
            ShowQrDialogAction(this, session, bitmap, dialogState, deferred, null) as suspend CoroutineScope.() -> Unit
        )

        //   在 IO 執行緒上執行 Polling
        val pollingScope = CoroutineScope(Dispatchers.IO)
        // This scope is not a child of the caller, so the finally block below cancels the job
        // explicitly.
        val pollingJob = pollingScope.launch {
            pollVerification(session, dialogState, deferred)
        }

        //  等待驗證結果
        return try {
            // This suspends until the deferred is completed; an exceptional completion is rethrown
            // to the caller.
            deferred.await()
        } finally {
            pollingJob.cancel()  //   確保清理
            // NonCancellable lets the dismissal run even when the waiting coroutine was cancelled,
            // and Main keeps the dialog work on the UI thread.
            withContext(NonCancellable + Dispatchers.Main) {
                dismissDialog(dialogState)
            }
        }
    }

    /**
     *   完整流程：建立 Session → 顯示 QR → Polling
     */
    suspend fun runVerificationFlow(): String {
        android.util.Log.i(TAG, "開始 QR 跨裝置驗證流程")

        //   步驟 1：建立 Session
        val session = withContext(Dispatchers.IO) {
            // If createSession throws, the exception leaves this flow before any QR code is shown.
            createSession()
        }

        android.util.Log.i(TAG, "QR Session 建立成功: sessionId=${session.sessionId}")

        //  步驟 2：顯示 QR Code 並返回 verificationProof
        val verificationProof = generateQrCode(session)

        //  步驟 3：直接返回 proof
        return verificationProof
    }

    companion object {
        private const val TAG = "QRCodeVerification"

        // Polling 參數
        private const val MAX_POLLING_ATTEMPTS = 100      // 最多 100 次 × 3 秒 = 300 秒 (5 分鐘)
        private const val POLLING_INTERVAL_MS = 3000L    // 間隔 3 秒
        /**
         * This delay gives the first request a 5 s gap after the dialog is started.
         */
        private const val POLLING_INITIAL_DELAY_MS = 5000L // 初始 5 秒延遲
        private const val QR_SIZE_DP = 280               // QR Code 尺寸 (dp)
    }
}
