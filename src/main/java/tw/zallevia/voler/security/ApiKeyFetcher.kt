/*
 * Obtains an API key through a challenge-response exchange with the security API.
 * fetchApiKeyForMode picks a verification method, either App Check alone or the chain App Check →
 * Turnstile → QR cross-device → Emergency. It then goes through fetchApiKeyWithFallback, which
 * retries once with a force-refreshed App Check token on security errors. requestApiKey makes a
 * new RSA key pair on each call and sends its PEM public key with the proof. It then decrypts and
 * signs the returned challenge, exchanges the signature for an encrypted key and decrypts that
 * key. Failures are mapped to APIKeyFetchException subtypes and, for unexpected errors, recorded
 * in Crashlytics.
 */
package tw.zallevia.voler.security

import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.util.Base64
import android.util.Log
import app.apikey.APIKeyInfo
import app.apikey.CredentialManager
import app.apikey.VerificationMethod
import app.apikey.VerificationMode
import app.sync.TimeSyncService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import retrofit2.HttpException
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.protocols.ChallengeRequest
import tw.zallevia.voler.protocols.DeviceInfo
import tw.zallevia.voler.protocols.GetApiKeyRequest
import tw.zallevia.voler.protocols.SecurityApi
import java.security.KeyPairGenerator

/**
 * API Key 取得器
 *
 * Challenge-Response 流程：
 * 1. Client 產生 session key pair
 * 2. 請求 challenge (with public key + verification proof)
 * 3. Server 回傳 session_id 與 encrypted_challenge
 * 4. Client 用 private key 解密 challenge + 對 challenge 簽名
 * 5. 請求 API key (with session_id, signature, public_key)
 * 6. Server 回傳此用戶的 API key，已用 public_key RSA 加密
 * 7. Client 用 private key 解密 encrypted_api_key
 *
 * 支援驗證流程：App Check → Turnstile → QR 跨裝置 → Emergency Bypass
 */
class ApiKeyFetcher(private val context: Context) {

    /**
     * 取得 QR 驗證 Token
     *
     * 啟動 QR 跨裝置驗證流程，等待用戶在另一台裝置確認後取得 Token
     *
     * @return QR 驗證後的 Verification Token
     * @throws QRVerificationException 驗證失敗
     */
    @Throws(QRVerificationException::class)
    suspend fun startQrVerification(): String {
        // The application singleton is read through a property that may not be initialized yet; in
        // that case the QR flow fails with CreateSessionFailed instead of an uncaught runtime
        // error.
        val app = try {
            TaiwanCloudLibraryApplication.instance
        } catch (e: UninitializedPropertyAccessException) {
            throw QRVerificationException.CreateSessionFailed(
                RuntimeException("無法取得當前 Activity")
            )
        }
        // Whatever currentActivity holds at this moment is passed unchanged to QRCodeVerifier, so
        // the QR flow is tied to the activity that is current when verification starts.
        val activity = app.currentActivity
        val installationId = CredentialManager.instance.getInstallationId(context)
        // getUserId yields null when the user is signed out, the id is empty, or reading the state
        // throws. The QR flow needs a user id, so it stops here before any verifier is built.
        val userId = getUserId()
            ?: throw QRVerificationException.CreateSessionFailed(
                RuntimeException("使用者未登入，無法進行 QR 驗證")
            )

        // The token returned by the verifier is passed straight back, and any exception it throws
        // reaches the caller unchanged.
        return QRCodeVerifier(activity, installationId, userId).runVerificationFlow()
    }

    /**
     * 取得 API Key（App Check 安全錯誤時強刷重試一次）
     *
     * 當以 App Check 驗證遇到安全錯誤時，會強制刷新 App Check Token 後重試一次，
     * 其他驗證方法失敗時直接拋出。
     *
     * @param verificationMethod 驗證方法（用於設定 trust_level 和 TTL）
     * @param verificationProof 驗證 Token（App Check Token、Turnstile Token 或 QR 驗證 Token）
     * @return API Key 資訊（含 key、serverTime、TTL、trust_level 等）
     */
    @Throws(APIKeyFetchException::class)
    suspend fun fetchApiKeyWithFallback(
        verificationMethod: VerificationMethod,
        verificationProof: String?
    ): APIKeyInfo {
        // Only one retry is possible: the second requestApiKey call sits inside the catch block,
        // so if it fails, that exception goes straight to the caller.
        return try {
            // 嘗試使用指定的驗證方法
            requestApiKey(verificationMethod, verificationProof)
        } catch (e: APIKeyFetchException) {
            // 僅針對 App Check 的安全錯誤重試
            if (verificationMethod != VerificationMethod.APP_CHECK) {
                // Turnstile, QR and Emergency failures are rethrown as they are, with no refresh
                // attempt.
                throw e
            }

            // 提取安全錯誤代碼（如果有）
            val errorCode = when (e) {
                is APIKeyFetchException.ChallengeRequestFailed -> e.code
                is APIKeyFetchException.GetApiKeyFailed -> e.code
                else -> null
            }

            // 僅當後端提示需要強刷 / Token 無效時觸發
            val normalized = errorCode?.trim()?.uppercase()
            // The code is trimmed and upper-cased first, so " http_401 " becomes "HTTP_401" and
            // triggers a refresh. The three numeric codes must match exactly. Exceptions with no
            // code, such as NetworkError or DecryptionFailed, give null and are rethrown.
            val needForceRefresh = when (normalized) {
                "100030", "100031", "100032" -> true
                else -> {
                    // These checks are substring matches, so a code such as "APP_CHECK_EXPIRED" or
                    // "NO_TOKEN_PROVIDED" also triggers the forced refresh.
                    normalized != null && (
                        normalized == "HTTP_401" ||
                        normalized == "HTTP_403" ||
                        normalized.contains("APP_CHECK") ||
                        normalized.contains("TOKEN_INVALID") ||
                        normalized.contains("NO_TOKEN") ||
                        normalized.contains("INVALID_TOKEN") ||
                        normalized.contains("UNAUTHORIZED") ||
                        normalized.contains("FORBIDDEN")
                    )
                }
            }

            if (!needForceRefresh) {
                throw e
            }

            Log.w(TAG, "偵測到安全錯誤，觸發 App Check 強刷重試一次")

            // 重新取得 App Check Token（強制刷新）並重試一次
            val token = try {
                // forceRefresh = true asks for a new token instead of a cached one. The fetch runs
                // on the IO dispatcher so it does not block the caller's dispatcher.
                withContext(Dispatchers.IO) { AppCheckTokenFetcher(forceRefresh = true).fetch() }
            } catch (appCheckEx: AppCheckException) {
                // A failed refresh is reported as AllVerificationsFailed wrapping the App Check
                // error, and the first request's error is dropped. The flow does not fall back to
                // Turnstile here.
                Log.w(TAG, "App Check 強刷失敗: ${appCheckEx.message}")
                // 不降級，直接回報錯誤
                throw APIKeyFetchException.AllVerificationsFailed(appCheckEx)
            }
            // This is the single retry with the refreshed token. Its exceptions escape without any
            // further check.
            requestApiKey(VerificationMethod.APP_CHECK, token)
        }
    }

    /**
     * 取得 API Key（指定驗證方法，無降級）
     *
     * 完整的 Challenge-Response 流程：
     * 1. 產生 session key pair
     * 2. 請求 challenge，發送公鑰和 Proof
     * 3. 解密 encrypted_challenge
     * 4. 對解密後的 challenge 簽名
     * 5. 請求 API key，發送 session_id、signature、公鑰
     * 6. 解密 encrypted_api_key
     *
     * @param verificationMethod 驗證方法
     * @param verificationProof 驗證 Token（App Check Token、Turnstile Token 或 QR 驗證 Token）
     * @return API Key 資訊
     */
    @Throws(APIKeyFetchException::class)
    private suspend fun requestApiKey(
        verificationMethod: VerificationMethod,
        verificationProof: String?
    ): APIKeyInfo {
        // The six steps below run strictly in order, because each one uses the previous result:
        // the key pair, then the challenge, then the signature, then the encrypted key.
        Log.i(TAG, "[1/6] 開始 Challenge-Response 流程...")

        // 1. 產生 Session Key Pair
        Log.i(TAG, "[2/6] 產生 Session Key Pair...")
        // The key pair is made per call and never stored. The same private key must decrypt both
        // the challenge and the API key, so both decryptions happen within this one call.
        val keyPairGenerator = KeyPairGenerator.getInstance("RSA")
        keyPairGenerator.initialize(2048)
        val sessionKeyPair = keyPairGenerator.generateKeyPair()
        Log.d("SessionKeyManager", "Generated RSA-2048 key pair")

        // public.encoded is the X.509 SubjectPublicKeyInfo encoding. NO_WRAP leaves one unbroken
        // line so the PEM line breaks can be added below.
        val publicKeyBase64 = Base64.encodeToString(
            sessionKeyPair.public.encoded,
            Base64.NO_WRAP
        )
        // The base64 text is split into 64-character lines between PEM markers. For example, a
        // typical 294-byte RSA-2048 encoding gives 392 characters, which makes six full lines plus
        // one line of 8.
        val publicKeyPem = "-----BEGIN PUBLIC KEY-----\n${publicKeyBase64.chunked(64).joinToString("\n")}\n-----END PUBLIC KEY-----"

        // 2. 請求 Challenge，發送公鑰和 Proof
        Log.i(TAG, "[4/6] 請求 Challenge...")
        val securityApi = SecurityApi
        Log.i(TAG, "Security API base URL: ${securityApi.currentBaseUrl}")
        val installationId = CredentialManager.instance.getInstallationId(context)
        // Each method fills a different proof field, and only QR and Emergency also send the
        // installation id. Emergency sends no proof at all, only device model, manufacturer and OS
        // version. The when covers every VerificationMethod, so adding a method forces a new
        // branch here.
        val challengeRequest = when (verificationMethod) {
            VerificationMethod.APP_CHECK -> {
                ChallengeRequest(
                    appCheckToken = verificationProof,
                    sessionPublicKey = publicKeyPem
                )
            }
            VerificationMethod.TURNSTILE -> {
                ChallengeRequest(
                    turnstileToken = verificationProof,
                    sessionPublicKey = publicKeyPem
                )
            }
            VerificationMethod.QR_CROSS_DEVICE -> {
                Log.i(TAG, "使用 QR 跨裝置驗證 Proof")
                ChallengeRequest(
                    qrVerificationProof = verificationProof,
                    sessionPublicKey = publicKeyPem,
                    installationId = installationId
                )
            }
            VerificationMethod.EMERGENCY -> {
                Log.w(TAG, "使用 Emergency Bypass Mode")
                ChallengeRequest(
                    sessionPublicKey = publicKeyPem,
                    installationId = installationId,
                    deviceInfo = DeviceInfo(
                        model = Build.MODEL,
                        manufacturer = Build.MANUFACTURER,
                        osVersion = Build.VERSION.RELEASE,
                        sdkInt = Build.VERSION.SDK_INT
                    )
                )
            }
        }

        // The error is mapped in this order: a code parsed from the error body goes into
        // ChallengeRequestFailed, then 401 or 403 become "HTTP_401" or "HTTP_403", and any other
        // status becomes a code-less NetworkError. Only the first two cases can trigger the App
        // Check retry.
        val challengeResponse = try {
            securityApi.service.requestChallenge(challengeRequest)
        } catch (e: HttpException) {
            // 嘗試從 HTTP 錯誤回應的 body 中解析安全 API 的錯誤代碼
            val errorInfo = parseSecurityApiError(e)
            if (errorInfo != null) {
                // 安全 API 回應中有 error 物件，使用其錯誤代碼
                throw APIKeyFetchException.ChallengeRequestFailed(
                    code = errorInfo.first,
                    errorMessage = errorInfo.second
                )
            }
            // 無法解析錯誤回應，根據 HTTP 狀態碼判斷
            val statusCode = e.code()
            when (statusCode) {
                401, 403 -> {
                    throw APIKeyFetchException.ChallengeRequestFailed(
                        code = "HTTP_$statusCode",
                        errorMessage = "HTTP $statusCode security error"
                    )
                }
                else -> {
                    Log.e(TAG, "Request Challenge HTTP 失敗: $statusCode", e)
                    throw APIKeyFetchException.NetworkError(e)
                }
            }
        } catch (e: CancellationException) {
            // Coroutine cancellation is rethrown before the general Exception catch. Otherwise it
            // would be wrapped as NetworkError and reported to Crashlytics.
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Request Challenge 失敗", e)
            logFailureToCrashlytics("requestChallenge", e)
            throw APIKeyFetchException.NetworkError(e)
        }

        // A successful HTTP response can still lack fields. When it does, the server's error code
        // is used if present, and "INVALID_RESPONSE" otherwise.
        if (challengeResponse.sessionId == null ||
            challengeResponse.encryptedChallenge == null) {
            val errorMsg = challengeResponse.error?.message ?: "回應缺少必要欄位"
            Log.e(TAG, "Request Challenge 回應失敗: $errorMsg")
            val code = challengeResponse.error?.code ?: "INVALID_RESPONSE"
            throw APIKeyFetchException.ChallengeRequestFailed(code, errorMsg)
        }

        // After the null check above, both values are used as non-null.
        val sessionId = challengeResponse.sessionId
        val encryptedChallenge = challengeResponse.encryptedChallenge

        // 3. 解密 Challenge (Client 持有 private key)
        val challenge = try {
            // Decryption and signing both use this call's private key. A SessionKeyException from
            // either step becomes its own exception type, which has no code, so it never triggers
            // the App Check retry.
            SessionKeyManager.decryptData(encryptedChallenge, sessionKeyPair.private)
        } catch (e: SessionKeyException) {
            Log.e(TAG, "Challenge 解密失敗", e)
            throw APIKeyFetchException.DecryptionFailed(e)
        }

        // 4. 對解密後的 Challenge 簽名
        val signature = try {
            SessionKeyManager.signData(challenge, sessionKeyPair.private)
        } catch (e: SessionKeyException) {
            Log.e(TAG, "Challenge 簽名失敗", e)
            throw APIKeyFetchException.SigningFailed(e)
        }

        // 5. 請求 API Key，發送 session_id、signature、公鑰
        Log.i(TAG, "[5/6] 取得 API Key...")
        Log.i(TAG, "Security API base URL: ${securityApi.currentBaseUrl}")
        // The legacy id is the installation id with a prefix; for example, "abc" is sent as
        // "LEGACY_abc".
        val secureInstallationId = CredentialManager.instance.getInstallationId(context)
        val legacyInstallationId = "LEGACY_$secureInstallationId"
        val getApiKeyRequest = GetApiKeyRequest(
            sessionId = sessionId,
            signature = signature,
            sessionPublicKey = publicKeyPem,
            installation_id = secureInstallationId,
            legacy_device_id = legacyInstallationId,
            user_id = getUserId()
        )

        val timeSync = TimeSyncService.getInstance()
        // Elapsed realtime is monotonic, so the measured round trip is not affected by wall-clock
        // changes. The end time is read only after a successful call.
        val requestStart = SystemClock.elapsedRealtime()
        val getApiKeyResponse = try {
            securityApi.service.getApiKey(getApiKeyRequest)
        } catch (e: HttpException) {
            // 嘗試從 HTTP 錯誤回應的 body 中解析安全 API 的錯誤代碼
            val errorInfo = parseSecurityApiError(e)
            if (errorInfo != null) {
                // 安全 API 回應中有 error 物件，使用其錯誤代碼
                throw APIKeyFetchException.GetApiKeyFailed(
                    code = errorInfo.first,
                    errorMessage = errorInfo.second
                )
            }
            // 無法解析錯誤回應，根據 HTTP 狀態碼判斷
            val statusCode = e.code()
            when (statusCode) {
                401, 403 -> {
                    throw APIKeyFetchException.GetApiKeyFailed(
                        code = "HTTP_$statusCode",
                        errorMessage = "HTTP $statusCode security error"
                    )
                }
                else -> {
                    Log.e(TAG, "Get API Key HTTP 失敗: $statusCode", e)
                    throw APIKeyFetchException.NetworkError(e)
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Get API Key 失敗", e)
            logFailureToCrashlytics("getApiKey", e)
            throw APIKeyFetchException.NetworkError(e)
        }

        val requestEnd = SystemClock.elapsedRealtime()
        // The server time is in seconds and is scaled to milliseconds; for example, 1000 becomes
        // 1000000. The start and end readings bracket the request so the time service can account
        // for network delay. No sample is applied when serverTime is absent.
        getApiKeyResponse.serverTime?.let { serverTimeSec ->
            timeSync.applySample(
                serverApiResponseTimeMillis = serverTimeSec * 1000L,
                requestMonotonicTimeMillis = requestStart,
                responseMonotonicTimeMillis = requestEnd,
                source = "get-api-key",
                isTrusted = true,
                hasEstimatedDelay = true
            )
        }

        // A missing encrypted key fails with the server's error code, or "INVALID_RESPONSE" when
        // there is none. The time sample above has already been applied by then.
        if (getApiKeyResponse.encryptedAPIKey == null) {
            val errorMsg = getApiKeyResponse.error?.message ?: "回應缺少必要欄位"
            Log.e(TAG, "Get API Key 回應失敗: $errorMsg")
            val code = getApiKeyResponse.error?.code ?: "INVALID_RESPONSE"
            throw APIKeyFetchException.GetApiKeyFailed(code, errorMsg)
        }

        // 6. 解密 encrypted_api_key
        Log.i(TAG, "[6/6] 解密 API Key...")
        val apiKeyBytes = try {
            SessionKeyManager.decryptData(
                getApiKeyResponse.encryptedAPIKey,
                sessionKeyPair.private
            )
        } catch (e: SessionKeyException) {
            Log.e(TAG, "API Key 解密失敗", e)
            throw APIKeyFetchException.DecryptionFailed(e)
        }

        // The decrypted bytes are read as UTF-8 text to form the key string.
        val apiKey = String(apiKeyBytes, Charsets.UTF_8)

        // 根據驗證方式決定 trust_level 和預設 TTL
        val derivedTrustLevel = when (verificationMethod) {
            VerificationMethod.APP_CHECK -> "high"
            VerificationMethod.TURNSTILE,
            VerificationMethod.QR_CROSS_DEVICE -> "low"
            VerificationMethod.EMERGENCY -> "emergency"
        }
        val defaultTtl = when (verificationMethod) {
            // The defaults are multiples of 86400 seconds: 30 × 86400 = 2592000 and 7 × 86400 =
            // 604800.
            VerificationMethod.APP_CHECK -> 2592000 // 30 天
            VerificationMethod.TURNSTILE,
            VerificationMethod.QR_CROSS_DEVICE -> 604800 // 7 天
            VerificationMethod.EMERGENCY -> 86400 // 1 天
        }

        // 優先使用後端回傳的值，如果後端沒有提供則使用根據驗證方式推導的值
        val trustLevel = getApiKeyResponse.trustLevel ?: derivedTrustLevel
        // Values from the server win. For example, a Turnstile response with no ttl or trustLevel
        // gives 604800 and "low", while a response with ttl 3600 keeps 3600.
        val ttl = getApiKeyResponse.ttl ?: defaultTtl

        Log.i(TAG, "API Key 取得成功！TTL: ${ttl}s, Trust Level: $trustLevel")

        // When the server omits serverTime, the locally synced time is used. A missing activeKeyId
        // becomes 0.
        return APIKeyInfo(
            serverTime = getApiKeyResponse.serverTime?.toLong() ?:
                timeSync.getSyncedTimeSec(),
            apiKey = apiKey,
            ttl = ttl,
            activeKeyId = getApiKeyResponse.activeKeyId ?: 0,
            trustLevel = trustLevel
        )
    }



    /**
     * 使用者主動發起 QR 跨裝置驗證，成功後換取 API Key
     *
     * @return API Key 資訊
     */
    @Throws(APIKeyFetchException::class)
    suspend fun runUserQrVerification(): APIKeyInfo {
        // This path skips App Check and Turnstile and calls requestApiKey directly, so it has no
        // App Check refresh retry. A user cancel is not sent to Crashlytics, but every other QR
        // failure is, and both end as AllVerificationsFailed.
        Log.i(TAG, "使用者主動要求 QR 跨裝置驗證")

        val qrToken = try {
            startQrVerification()
        } catch (e: QRVerificationException.UserCancelled) {
            Log.i(TAG, "使用者取消 QR 驗證")
            throw APIKeyFetchException.AllVerificationsFailed(e)
        } catch (e: QRVerificationException) {
            Log.w(TAG, "主動 QR 驗證失敗: ${e.message}")
            logFailureToCrashlytics("qrVerificationFailed_userInitiated", e)
            throw APIKeyFetchException.AllVerificationsFailed(e)
        }

        Log.i(TAG, "QR 跨裝置驗證成功，換取 API Key")
        return requestApiKey(
            verificationMethod = VerificationMethod.QR_CROSS_DEVICE,
            verificationProof = qrToken
        )
    }

    /**
     * 執行驗證優先順序鏈，取得 Token
     *
     * 優先順序：App Check → Turnstile → QR 跨裝置 → Emergency Bypass
     *
     * @return Pair(VerificationMethod, verificationToken)
     * @throws APIKeyFetchException 所有驗證都失敗
     */
    @Throws(APIKeyFetchException::class)
    private suspend fun runVerificationChain(): Pair<VerificationMethod, String?> {
        // 嘗試 Firebase App Check
        try {
            // A successful token returns at once. Only AppCheckException leads on to Turnstile;
            // any other exception from the fetch reaches the caller.
            val token = withContext(Dispatchers.IO) { AppCheckTokenFetcher(forceRefresh = false).fetch() }
            Log.i(TAG, "Firebase App Check 驗證成功")
            return Pair(VerificationMethod.APP_CHECK, token)
        } catch (e: AppCheckException) {
            Log.w(TAG, "Firebase App Check 失敗: ${e.message}")
            logFailureToCrashlytics("appCheckFailed", e)
        }

        // 嘗試 Turnstile Fallback
        Log.i(TAG, "嘗試 Turnstile Fallback...")
        // The try is an expression: success returns from the whole function, so the value stored
        // here is always a caught TurnstileException. The specific catches must stay above the
        // general TurnstileException catch. UserCancelled, NoActivityAvailable and non-Turnstile
        // errors stop the chain at once, with no QR or Emergency step.
        val turnstileError: TurnstileException = try {
            val turnstileManager = TurnstileManager(context, maxRetries = 3)
            val token = turnstileManager.runSecurityCheck()
            Log.i(TAG, "Turnstile 驗證成功")
            return Pair(VerificationMethod.TURNSTILE, token)
        } catch (e: TurnstileException.SwitchToQRCode) {
            // 使用者選擇改用 QR 跨裝置，進入下方 QR 驗證
            Log.i(TAG, "使用者選擇改用 QR 跨裝置驗證")
            e
        } catch (e: TurnstileException.UserCancelled) {
            // Turnstile 使用者取消 → 不觸發 Emergency Bypass
            Log.w(TAG, "用戶取消 Turnstile 驗證")
            throw APIKeyFetchException.AllVerificationsFailed(e)
        } catch (e: TurnstileException.NoActivityAvailable) {
            // 無法顯示 Turnstile，直接失敗
            Log.w(TAG, "無法顯示 Turnstile（無 Activity）")
            logFailureToCrashlytics("turnstileNoActivity", e)
            throw APIKeyFetchException.AllVerificationsFailed(e)
        } catch (e: TurnstileException) {
            Log.w(TAG, "Turnstile 驗證失敗: ${e.message}")
            logFailureToCrashlytics("turnstileFailed", e)
            e
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "Turnstile 發生未預期錯誤: ${e.message}")
            logFailureToCrashlytics("turnstileUnexpected", e)
            throw APIKeyFetchException.AllVerificationsFailed(e)
        }

        // Turnstile WebView 載入失敗、超時、驗證失敗 → 先嘗試 QR 跨裝置
        when (turnstileError) {
            is TurnstileException.VerificationFailed,
            is TurnstileException.LoadFailed,
            is TurnstileException.Timeout,
            is TurnstileException.ConfigurationError,
            is TurnstileException.TokenExpired,
            is TurnstileException.SwitchToQRCode -> {
                // A QR failure of any kind, whether cancel, expiry or other error, is only logged.
                // Control then falls through to the Emergency decision below.
                Log.i(TAG, "嘗試 QR 跨裝置驗證（Turnstile: ${turnstileError.message}）...")
                try {
                    val qrToken = startQrVerification()
                    Log.i(TAG, "QR 跨裝置驗證成功")
                    return Pair(VerificationMethod.QR_CROSS_DEVICE, qrToken)
                } catch (e: QRVerificationException.UserCancelled) {
                    Log.w(TAG, "使用者取消 QR 驗證，降級到 Emergency")
                } catch (e: QRVerificationException.SessionExpired) {
                    Log.w(TAG, "QR Session 過期，降級到 Emergency")
                } catch (e: QRVerificationException) {
                    Log.w(TAG, "QR 驗證失敗: ${e.message}")
                    logFailureToCrashlytics("qrVerificationFailed", e)
                }
            }
            is TurnstileException.UserCancelled,
            is TurnstileException.NoActivityAvailable -> Unit
        }

        // 依 Turnstile 失敗原因決定是否執行 Emergency Bypass
        return when (turnstileError) {
            is TurnstileException.LoadFailed,
            is TurnstileException.Timeout,
            is TurnstileException.VerificationFailed,
            is TurnstileException.ConfigurationError,
            is TurnstileException.TokenExpired,
            is TurnstileException.SwitchToQRCode -> {
                Log.w(TAG, "所有驗證失敗，嘗試 Emergency Bypass Mode...")
                // Emergency carries a null proof; requestApiKey then sends device info and the
                // installation id instead of a token.
                Pair(VerificationMethod.EMERGENCY, null)
            }
            is TurnstileException.UserCancelled,
            is TurnstileException.NoActivityAvailable -> {
                Log.w(TAG, "Turnstile 失敗不符合 Emergency 條件，停止降級")
                throw APIKeyFetchException.AllVerificationsFailed(turnstileError)
            }
        }
    }

    /**
     * 取得指定驗證模式的 API Key
     *
     * 直接使用預先選定的驗證模式。
     *
     * @param authMode 驗證模式
     * @return API Key 資訊
     */
    @Throws(APIKeyFetchException::class)
    suspend fun fetchApiKeyForMode(authMode: VerificationMode): APIKeyInfo {
        // APP_CHECK_ONLY never falls back. FULL and FALLBACK_CHAIN both run the same full chain.
        Log.i(TAG, "[3/6] 取得驗證 Token...")

        val (verificationMethod, verificationToken) = when (authMode) {
            VerificationMode.APP_CHECK_ONLY -> {
                // 僅 App Check 模式：App Check 失敗即拋出，不降級
                try {
                    val token = withContext(Dispatchers.IO) { AppCheckTokenFetcher(forceRefresh = false).fetch() }
                    Log.i(TAG, "App Check 驗證成功（僅 App Check 模式）")
                    Pair(VerificationMethod.APP_CHECK, token)
                } catch (e: AppCheckException) {
                    Log.w(TAG, "App Check 失敗（僅 App Check 模式）: ${e.message}")
                    logFailureToCrashlytics("appCheckFailed_prefetch", e)
                    throw APIKeyFetchException.AllVerificationsFailed(e)
                }
            }

            VerificationMode.FULL, VerificationMode.FALLBACK_CHAIN -> {
                // Fallback Chain 模式：App Check → Turnstile → QR → Emergency
                runVerificationChain()
            }
        }

        // 請求 API Key（App Check 安全錯誤時強刷重試）
        return try {
            // The App Check refresh retry inside this call only applies when the chain produced
            // APP_CHECK. Any failure under Emergency is wrapped as EmergencyBypassFailed so
            // callers can tell it apart from other failures.
            fetchApiKeyWithFallback(verificationMethod, verificationToken)
        } catch (e: APIKeyFetchException) {
            // Emergency Bypass 失敗時包裝為 EmergencyBypassFailed
            if (verificationMethod == VerificationMethod.EMERGENCY) {
                throw APIKeyFetchException.EmergencyBypassFailed(e)
            }
            throw e
        }
    }

    /**
     * 從 HTTP 錯誤回應中解析安全 API 的錯誤代碼與訊息
     *
     * 錯誤回應的 JSON body 含有 error 物件，例如：
     * { "error": { "code": "...", "message": "..." } }
     *
     * 透過 Retrofit 的 HttpException，我們可以從 response.errorBody() 中讀取原始 JSON 字串，
     * 再使用 JSONObject 解析出 error.code 和 error.message
     *
     * @param e HttpException 例外物件
     * @return Pair(errorCode, errorMessage) 或 null（無法解析時）
     */
    private fun parseSecurityApiError(e: HttpException): Pair<String, String>? {
        // A missing response or error body gives null. string() reads the body, so this parse is
        // the only chance to see its content.
        val response = e.response() ?: return null
        val errorBody = response.errorBody() ?: return null
        val bodyString = errorBody.string()

        // Non-JSON text, a missing "error" object, or an empty or missing "code" all give null,
        // and the caller then falls back to the HTTP status. A missing message becomes "Unknown
        // error".
        return try {
            val json = JSONObject(bodyString)
            val errorObj = json.optJSONObject("error") ?: return null
            val code = errorObj.optString("code", "")
            val message = errorObj.optString("message", "Unknown error")

            if (code.isNotEmpty()) {
                Pair(code, message)
            } else {
                null
            }
        } catch (ex: Exception) {
            Log.w(TAG, "Failed to parse security api error body", ex)
            null
        }
    }

    /**
     * 記錄失敗日誌到 Crashlytics
     */
    private fun logFailureToCrashlytics(method: String, exception: Exception) {
        // Crashlytics failures are only logged, so reporting can never replace the exception the
        // caller is about to throw. The custom key is overwritten on each call and holds the most
        // recent method name.
        try {
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCustomKey("api_key_fetcher_method", method)
            crashlytics.log("APIKeyFetcher.$method() failed: ${exception.message}")
            crashlytics.recordException(exception)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to log to Crashlytics", e)
        }
    }

    companion object {
        private const val TAG = "APIKeyFetcher"

        /**
         * 取得 UUID
         *
         * 實作策略：
         * - 使用者已登入且有 UUID：回傳 UUID
         * - 使用者未登入或無 UUID：回傳 null
         *
         * @return UUID 或 null
         */
        private fun getUserId(): String? {
            // 嘗試從 Application 取得登入狀態
            return try {
                // A null signed-in value counts as signed out, and the user id is read only when
                // signed in. For example, signed in with userId "" gives null, and any exception
                // while reading the state also gives null.
                val app = TaiwanCloudLibraryApplication.instance
                val accountState = app.accountState
                val isSignedIn = accountState.signedIn.value as Boolean? ?: false
                val uuidValue = if (isSignedIn) accountState.userIdLive.value as String? else null
                if (!uuidValue.isNullOrEmpty()) uuidValue else null
            } catch (e: Exception) {
                Log.e(TAG, "無法取得用戶 ID: ${e.message}")
                null
            }
        }
    }
}
