/*
 * Runs a cross-device QR verification and returns the proof string from the security service.
 * verify() first asks the service for a session, then shows that session's verify URL as a QR code
 * in a dialog with a countdown, and polls the service until another device approves it. Three
 * paths can settle the CompletableDeferred that verify() waits on: the cancel button, the
 * countdown finishing, and the polling coroutine. They share a DialogState whose volatile
 * isResolved flag lets only the first of them complete it. However it ends, the caller's finally
 * block cancels polling and dismisses the dialog on the main thread.
 */
package tw.zallevia.voler.security

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.CountDownTimer
import android.util.Log
import android.view.Gravity
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.protocols.QRCreateSessionRequest
import tw.zallevia.voler.protocols.QRDeviceInfo
import tw.zallevia.voler.protocols.SecurityApi

/**
 * The activity supplies the context for views and display density. The two ids go into both the
 * create-session and poll requests.
 */
class QRCodeVerificationManager(
    private val activity: Activity,
    private val installationId: String,
    private val userId: String,
) {

    companion object {
        private const val TAG = "QRCodeVerification"
        /**
         * After a 5 s first wait, the loop polls, then waits 3 s, up to 100 times. That is at
         * least 5 + 100 × 3 = 305 s of delay before the loop runs out, not counting request time.
         */
        private const val POLL_INTERVAL_MS = 3_000L
        private const val FIRST_POLL_DELAY_MS = 5_000L
        /**
         * Only failures in a row count toward this limit, because any successful response resets
         * the counter.
         */
        private const val MAX_CONSECUTIVE_FAILURES = 5
        private const val MAX_POLL_COUNT = 100
        /**
         * The size is in dp and is converted with the screen density. For example, density 3 gives
         * 280 × 3 = 840 px.
         */
        private const val QR_CODE_SIZE_DP = 280
        private val QR_ERROR_CORRECTION = ErrorCorrectionLevel.H
    }

    /**
     * Must be called from a coroutine, and it suspends until the flow ends. It returns the proof,
     * or throws CreateSessionFailed, UserCancelled, SessionExpired or PollingFailed.
     */
    suspend fun verify(): String {
        Log.i(TAG, "開始 QR 跨裝置驗證流程")

        // Step 1: 建立 QR Session
        val session = createSession()
        Log.i(TAG, "QR Session 建立成功: sessionId=${session.sessionId}")

        // Step 2: 顯示 QR Code + 啟動 polling
        return showQRCodeAndPoll(session)
    }

    // MARK: - Step 1: Create Session

    private suspend fun createSession(): QRSession = withContext(Dispatchers.IO) {
        // Runs on Dispatchers.IO. The device info is sent with the request, and a WebView version
        // that can't be read is sent as null.
        try {
            val request = QRCreateSessionRequest(
                userId = userId,
                installationId = installationId,
                deviceInfo = QRDeviceInfo(
                    model = Build.MODEL,
                    osVersion = Build.VERSION.RELEASE,
                    webviewVersion = getWebViewVersion(),
                ),
            )

            val response = SecurityApi.service.createQRSession(request)

            // All three fields are required. The error text comes from the response's error object
            // when present, otherwise from a fixed message.
            if (response.sessionId == null || response.verifyUrl == null || response.expiresIn == null) {
                val message = response.error?.message ?: "回應缺少必要欄位"
                Log.e(TAG, "create-session 回應不完整: $message")
                throw QRVerificationException.CreateSessionFailed(
                    RuntimeException("create-session 回應不完整: $message")
                )
            }

            QRSession(
                sessionId = response.sessionId,
                verifyUrl = response.verifyUrl,
                expiresIn = response.expiresIn,
            )
        } catch (e: QRVerificationException) {
            // Lets the incomplete-response exception pass through unwrapped and unreported. Only
            // unexpected failures, such as network or parsing errors, are sent to Crashlytics and
            // wrapped below.
            throw e
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "create-session 失敗", e)
            logToCrashlytics("createSession", e)
            throw QRVerificationException.CreateSessionFailed(e)
        }
    }

    // MARK: - Step 2: Show QR Code + Poll

    private suspend fun showQRCodeAndPoll(session: QRSession): String {
        // The bitmap is built on the caller's thread, before the switch to the main thread.
        val qrBitmap = generateQRCodeBitmap(session.verifyUrl)

        val resultDeferred = CompletableDeferred<String>()
        // Shared by the main-thread callbacks (button, timer) and the polling coroutine on IO.
        val dialogState = DialogState()

        // The dialog is built and shown on the main thread. Its CountDownTimer is also created and
        // started there.
        withContext(Dispatchers.Main) {
            val dialog = buildQRCodeDialog(session, qrBitmap, dialogState, resultDeferred)
            dialog.show()
            // Stored after show() so that DialogState.dismiss() can close it from any of the
            // ending paths.
            dialogState.dialog = dialog
        }

        // 啟動 polling 協程
        val pollingJob = CoroutineScope(Dispatchers.IO).launch {
            // Launched in its own scope, not as a child of the caller, so it is cancelled
            // explicitly in the finally block below.
            startPolling(session, dialogState, resultDeferred)
        }

        return try {
            // Resumes with the proof, or rethrows whatever exception the first ending path
            // completed the deferred with.
            resultDeferred.await()
        } finally {
            pollingJob.cancel()
            // Dismissal runs on the main thread. It is also called by the button and timer paths;
            // calling it again does nothing because dismiss() clears its references.
            withContext(NonCancellable + Dispatchers.Main) { dialogState.dismiss() }
        }
    }

    // MARK: - QR Code Bitmap Generation (ZXing)

    private fun generateQRCodeBitmap(content: String): Bitmap {
        // The pixel size matches the ImageView size in buildQRCodeDialog, so the image is shown
        // without rescaling.
        val sizePx = (QR_CODE_SIZE_DP * activity.resources.displayMetrics.density).toInt()

        // High error correction with a one-module quiet zone.
        val hints = mapOf(
            EncodeHintType.ERROR_CORRECTION to QR_ERROR_CORRECTION,
            EncodeHintType.MARGIN to 1,
        )

        val writer = QRCodeWriter()
        val bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, sizePx, sizePx, hints)

        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. That is enough for pure black
        // and white.
        val bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.RGB_565)
        for (x in 0 until sizePx) {
            for (y in 0 until sizePx) {
                // Copies each matrix cell into one pixel: set cells become black, clear cells
                // white.
                bitmap.setPixel(x, y, if (bitMatrix[x, y]) Color.BLACK else Color.WHITE)
            }
        }
        return bitmap
    }

    // MARK: - Dialog

    private fun buildQRCodeDialog(
        session: QRSession,
        qrBitmap: Bitmap,
        dialogState: DialogState,
        resultDeferred: CompletableDeferred<String>,
    ): AlertDialog {
        val density = activity.resources.displayMetrics.density
        // 20 dp of padding on every side, converted to px at the same density.
        val padding = (20 * density).toInt()

        val layout = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(padding, padding, padding, padding)
        }

        // QR Code ImageView
        val qrImageView = ImageView(activity).apply {
            setImageBitmap(qrBitmap)
            val sizeInPx = (QR_CODE_SIZE_DP * density).toInt()
            layoutParams = LinearLayout.LayoutParams(sizeInPx, sizeInPx).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                bottomMargin = (16 * density).toInt()
            }
            scaleType = ImageView.ScaleType.FIT_CENTER
            contentDescription = "QR Code"
        }
        layout.addView(qrImageView)

        // 說明文字
        val instructionText = TextView(activity).apply {
            text = "請用手機掃描 QR Code\n並使用相同帳號完成驗證"
            textSize = 16f
            setTextColor(Color.parseColor("#333333"))
            gravity = Gravity.CENTER
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                bottomMargin = (12 * density).toInt()
            }
        }
        layout.addView(instructionText)

        // 帳號識別資訊 — 顯示當前登入的使用者名稱
        val userName = TaiwanCloudLibraryApplication.instance?.accountState?.userNameLive?.value as String?
        // The user name is read from the application's account state. A null at any step shows the
        // label with nothing after it.
        val accountText = TextView(activity).apply {
            text = "帳號：${userName ?: ""}"
            textSize = 14f
            setTextColor(Color.parseColor("#666666"))
            gravity = Gravity.CENTER
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            ).apply { bottomMargin = (8 * density).toInt() }
        }
        layout.addView(accountText)

        // 剩餘時間
        val timerText = TextView(activity).apply {
            textSize = 14f
            setTextColor(Color.parseColor("#999999"))
            gravity = Gravity.CENTER
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                bottomMargin = (16 * density).toInt()
            }
        }
        layout.addView(timerText)
        // Kept in DialogState so it can be reached together with the dialog and timer.
        dialogState.timerText = timerText

        // 取消按鈕
        val cancelButton = Button(activity).apply {
            text = "取消"
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
            setOnClickListener {
                Log.i(TAG, "使用者取消 QR 驗證")
                // The dialog is dismissed first. The deferred is settled only if polling or the
                // timer hasn't already done so.
                dialogState.dismiss()
                if (!dialogState.isResolved) {
                    dialogState.isResolved = true
                    resultDeferred.completeExceptionally(QRVerificationException.UserCancelled())
                }
            }
        }
        layout.addView(cancelButton)

        // 建立 Dialog
        val dialog = AlertDialog.Builder(activity)
            .setView(layout)
            .setCancelable(false)
            .create()

        // Together with setCancelable(false), the back key and outside taps can't close the
        // dialog. Only cancel, timeout or a result closes it.
        dialog.setCanceledOnTouchOutside(false)

        // 倒數計時
        val timeoutMs = session.expiresIn.toLong() * 1000
        // expiresIn is in seconds. For example, 300 gives 300000 ms with a tick every 1000 ms.
        val timer = object : CountDownTimer(timeoutMs, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // For example, 125000 ms gives 125 s, which is 2 min 5 s and shows as "2:05"
                // through the %02d padding.
                val totalSecs = millisUntilFinished / 1000
                val mins = totalSecs / 60
                val secs = totalSecs % 60
                timerText.text = "剩餘時間：$mins:${String.format("%02d", secs)}"
            }

            // Shows the timeout text, then dismiss() cancels the timer and closes the dialog.
            // SessionExpired wins only if nothing settled the deferred first.
            override fun onFinish() {
                timerText.text = "已逾時"
                timerText.setTextColor(Color.RED)
                dialogState.dismiss()
                if (!dialogState.isResolved) {
                    dialogState.isResolved = true
                    resultDeferred.completeExceptionally(QRVerificationException.SessionExpired())
                }
            }
        }
        timer.start()
        // Stored so that dismiss() can cancel the countdown when another path ends the flow.
        dialogState.countDownTimer = timer

        return dialog
    }

    // MARK: - Step 3: Polling

    private suspend fun startPolling(
        session: QRSession,
        dialogState: DialogState,
        resultDeferred: CompletableDeferred<String>,
    ) {
        // The outer try turns any exception escaping the loop into a completion of the deferred,
        // so the caller's await never hangs on a polling error.
        try {
            // 初次延遲 5 秒
            delay(FIRST_POLL_DELAY_MS)

            var consecutiveFailures = 0

            for (pollCount in 0 until MAX_POLL_COUNT) {
                // Checked before each request, so polling stops once the button or timer has
                // settled the result.
                if (dialogState.isResolved) return

                try {
                    val response = SecurityApi.service.pollQRSession(
                        sessionId = session.sessionId,
                        installationId = installationId,
                    )
                    // Any parsed response resets the counter, including pending and unknown
                    // statuses.
                    consecutiveFailures = 0

                    // Pending and unknown statuses keep the loop going. Expired and verified end
                    // it.
                    when (response.status) {
                        "pending" -> {
                            Log.d(TAG, "Polling #${pollCount + 1}: pending, 剩餘 ${response.remainingSeconds}s")
                        }
                        "expired" -> {
                            Log.w(TAG, "QR Session 已過期")
                            if (!dialogState.isResolved) {
                                dialogState.isResolved = true
                                resultDeferred.completeExceptionally(
                                    QRVerificationException.SessionExpired()
                                )
                            }
                            return
                        }
                        "verified" -> {
                            // A verified status without a proof is treated as a polling failure,
                            // not a success.
                            val proof = response.verificationProof
                            if (proof.isNullOrEmpty()) {
                                Log.e(TAG, "verified 但 proof 為空")
                                resultDeferred.completeExceptionally(
                                    QRVerificationException.PollingFailed(
                                        RuntimeException("verified 回應中缺少 verificationProof")
                                    )
                                )
                                return
                            }
                            Log.i(TAG, "QR 驗證完成，取得 proof")
                            if (!dialogState.isResolved) {
                                dialogState.isResolved = true
                                resultDeferred.complete(proof)
                            }
                            return
                        }
                        else -> {
                            Log.w(TAG, "未知的 poll 狀態: ${response.status}")
                        }
                    }
                } catch (e: QRVerificationException) {
                    // Rethrown so the outer catch settles the deferred with it unchanged.
                    throw e
                } catch (e: Exception) {
                    // For example, four failures followed by a success reset the count to 0. Five
                    // failures in a row throw PollingFailed.
                    consecutiveFailures++
                    Log.w(TAG, "Polling #${pollCount + 1} 失敗 (連續第 $consecutiveFailures 次): ${e.message}")
                    if (consecutiveFailures >= MAX_CONSECUTIVE_FAILURES) {
                        Log.e(TAG, "Polling 連續失敗 $MAX_CONSECUTIVE_FAILURES 次，中斷")
                        throw QRVerificationException.PollingFailed(e)
                    }
                }

                // The wait also runs after the last allowed poll, before the loop ends.
                delay(POLL_INTERVAL_MS)
            }

            // 超過 MAX_POLL_COUNT 次
            if (!dialogState.isResolved) {
                dialogState.isResolved = true
                resultDeferred.completeExceptionally(QRVerificationException.SessionExpired())
            }
        } catch (e: QRVerificationException) {
            // Settles the deferred with the same exception; PollingFailed from the failure limit
            // arrives here.
            if (!dialogState.isResolved) {
                dialogState.isResolved = true
                resultDeferred.completeExceptionally(e)
            }
        } catch (e: Exception) {
            // Any other failure escaping the loop is wrapped in PollingFailed before settling.
            if (!dialogState.isResolved) {
                dialogState.isResolved = true
                resultDeferred.completeExceptionally(QRVerificationException.PollingFailed(e))
            }
        }
    }

    // MARK: - Helpers

    private fun getWebViewVersion(): String? {
        // Any failure reading the package gives null instead of breaking session creation.
        return try {
            WebView.getCurrentWebViewPackage()?.versionName
        } catch (e: Exception) {
            Log.w(TAG, "無法取得 WebView 版本", e)
            null
        }
    }

    /**
     * Tags the report with the method name, adds a log line, then records the exception. Errors
     * from Crashlytics itself are only logged, so the exception thrown afterwards stays the
     * original one.
     */
    private fun logToCrashlytics(method: String, exception: Exception) {
        try {
            FirebaseCrashlytics.getInstance().apply {
                setCustomKey("qr_verification_method", method)
                log("QRCodeVerificationManager.$method() failed: ${exception.message}")
                recordException(exception)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to log to Crashlytics", e)
        }
    }

    // MARK: - Internal State

    private class DialogState {
        /**
         * Set only after the dialog is shown, and cleared by dismiss().
         */
        var dialog: AlertDialog? = null
        var timerText: TextView? = null
        var countDownTimer: CountDownTimer? = null

        /**
         * Volatile so a value written on the main thread by the button or timer is seen by the
         * polling loop on an IO thread.
         */
        @Volatile
        var isResolved: Boolean = false

        /**
         * Can be called again safely: it nulls the timer and dialog, so later calls find nothing
         * to cancel or dismiss.
         */
        fun dismiss() {
            countDownTimer?.cancel()
            countDownTimer = null
            try {
                dialog?.dismiss()
            } catch (e: Exception) {
                Log.w(TAG, "Dialog dismiss failed", e)
            }
            dialog = null
        }
    }
}
