/*
 * Signs requests to a fixed set of rental-related API paths and retries once when the server
 * rejects the signature. intercept sends other paths on with only User-Agent and app-version
 * headers. For protected paths it calls buildSignedRequest, which gets the API key, rewrites any
 * form or JSON body as canonical flattened JSON, and adds an HMAC-SHA256 signature over method,
 * path, timestamp, nonce and payload hash. A 401 REQUEST_EXPIRED goes to
 * retryAfterTimeCalibration, which may re-sync the clock before re-signing; other recoverable
 * 400/401 errors refresh the API key first. parseRequestSigningError reads the error body without
 * consuming it, and logRequestSigningRecovery reports each key-refresh retry.
 */
package tw.zallevia.voler.network

import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.util.Base64
import android.util.Log
import app.apikey.CredentialManager
import app.apikey.EncodedStrings
import app.sync.TimeSyncService
import app.sync.boot
import app.sync.isVerified
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer
import tw.zallevia.voler.security.APIKeyHashHelper
import tw.zallevia.voler.security.APIKeyManager
import tw.zallevia.voler.security.JSONCanonicalizer
import tw.zallevia.voler.security.RequestSigningErrorClassifier
import tw.zallevia.voler.security.SigningException
import java.io.IOException
import java.security.MessageDigest
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * RequestSigningInterceptor - Signs requests using API key
 *
 * Adds HMAC-SHA256 signature to API requests
 * Includes installation ID and signature headers
 */
class RequestSigningInterceptor(private val context: Context) : Interceptor {
    /**
     * Shared parser for non-form request bodies and for 400/401 error bodies; Gson reads JSON
     * numbers into these untyped maps as Double.
     */
    private val gson = Gson()

    companion object {
        private const val TAG = "RequestSigningInterceptor"

        // Matched by substring against the encoded path, so "/api/1.00/rent/42" is protected while
        // "/api/1.00/rent" without the trailing slash is not.
        private val PROTECTED_PATHS = listOf(
            "/api/1.00/prepare-rent/",
            "/api/1.00/rent/",
            "/api/1.00/renting-list/",
            "/api/1.00/book-key/",
            "/api/1.00/open-book/",
            "/api/1.00/return-book/",
            "/api/1.00/scan-instant-rental/"
        )
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val urlPath = originalRequest.url.encodedPath

        val isProtected = PROTECTED_PATHS.any { path -> urlPath.contains(path) }
        if (!isProtected) {
            val nonProtectedBuilder = originalRequest.newBuilder()
            nonProtectedBuilder.header(
                "User-Agent",
                "Reader-Android/5.4.1 Model/${Build.MODEL} OS/${Build.VERSION.RELEASE}"
            )
            nonProtectedBuilder.header("X-App-Version", "5.4.1")
            return chain.proceed(nonProtectedBuilder.build())
        }

        // Only protected requests need the manager; a missing instance surfaces as an unchecked
        // exception rather than an IOException.
        val apiKeyManager = APIKeyManager.instance ?: throw IllegalStateException(
            "APIKeyManager not initialized. Call APIKeyManager.initialize(context) first."
        )

        val signedRequest = buildSignedRequest(originalRequest, apiKeyManager)
        val response = chain.proceed(signedRequest.request)
        // Parsed once, before the status checks, so both retry branches share it; null for
        // statuses other than 400/401 or an unreadable body.
        val error = parseRequestSigningError(response)
        val errorCode = error?.code

        // Clock skew is handled before the recoverability check, so it never triggers an API key
        // refresh and gets exactly one retry of its own.
        if (response.code == 401 && errorCode == "REQUEST_EXPIRED") {
            return retryAfterTimeCalibration(chain, originalRequest, apiKeyManager, response, error)
        }

        // Successes, other statuses and non-recoverable 400/401 codes return the first response
        // untouched.
        if (response.code !in setOf(400, 401) || !RequestSigningErrorClassifier.isRecoverable(response.code, errorCode)) {
            return response
        }

        Log.w(TAG, "Recoverable request signing error: status=${response.code}, code=$errorCode")
        // The first response is closed before the chain proceeds again; its status code is still
        // read afterwards for logging.
        response.close()

        val retriedSignedRequest = try {
            // runBlocking holds the calling network thread until the refresh finishes; the request
            // is then re-signed with a fresh nonce and timestamp.
            runBlocking {
                apiKeyManager.refreshApiKey()
            }
            buildSignedRequest(originalRequest, apiKeyManager)
        } catch (error: Exception) {
            logRequestSigningRecovery(
                installationId = signedRequest.installationId,
                errorCode = errorCode,
                httpStatus = response.code,
                retrySuccess = false,
                exception = error
            )
            Log.w(TAG, "Request signing recovery failed: ${error.message}")
            // Refresh or re-signing failures are logged with retrySuccess=false and rethrown
            // wrapped, so the caller never receives the already closed first response.
            throw RequestSigningRecoveryException(error)
        }

        // Exactly one retry; its response is returned whatever its status.
        val retriedResponse = chain.proceed(retriedSignedRequest.request)
        // httpStatus records the first response's status, while the installation ID comes from the
        // retried request.
        logRequestSigningRecovery(
            installationId = retriedSignedRequest.installationId,
            errorCode = errorCode,
            httpStatus = response.code,
            retrySuccess = retriedResponse.isSuccessful,
            exception = null
        )

        return retriedResponse
    }

    /**
     * Keeps the installation ID put in the headers alongside the request so recovery logging can
     * reuse it.
     */
    data class SignedOkHttpRequest(
        val request: Request,
        val installationId: String
    )

    /**
     * Taken from the "error" object of a 400/401 JSON body; either field is null when absent or of
     * the wrong type.
     */
    data class RequestSigningError(
        val code: String?,
        val serverTimestamp: Long?
    )

    /**
     * REQUEST_EXPIRED 救援：回應未帶 serverTimestamp 時先重新校時，再用新 nonce/signature 只補送一次。
     */
    @Throws(IOException::class)
    private fun retryAfterTimeCalibration(
        chain: Interceptor.Chain,
        originalRequest: Request,
        apiKeyManager: APIKeyManager,
        firstResponse: Response,
        error: RequestSigningError?
    ): Response {
        /**
         * Only the presence of serverTimestamp matters here; its value is not used.
         */
        val hasServerTimestamp = error?.serverTimestamp != null
        Log.w(
            TAG,
            "REQUEST_EXPIRED：時鐘漂移，重新校時後重試（回應夾帶 serverTimestamp=$hasServerTimestamp）"
        )
        firstResponse.close()

        /**
         * Without a server timestamp, ensureSyncStarted is awaited on the calling thread before
         * the request is re-signed with a new timestamp from getSyncedTimeSec.
         */
        if (!hasServerTimestamp) {
            runBlocking {
                TimeSyncService.instance.ensureSyncStarted()
            }
        }

        /**
         * Rebuilt from originalRequest rather than the first signed request, so nonce, timestamp
         * and signature are all new.
         */
        val retriedSignedRequest = buildSignedRequest(originalRequest, apiKeyManager)
        val retriedResponse = chain.proceed(retriedSignedRequest.request)
        val resultLog = StringBuilder("REQUEST_EXPIRED 重試結果：installationId=")
            .append(retriedSignedRequest.installationId)
            .append(", success=").append(retriedResponse.isSuccessful)
            .append(", timeService=")

        // Time service diagnostics: verification state, clock offset and time until the next sync
        val timeService = TimeSyncService.instance
        /**
         * Declared outside the synchronized block so they can be used after the lock is released.
         */
        val verified: String
        val boot: String
        /**
         * boot and verification state are read under one lock hold, so they describe the same
         * snapshot.
         */
        synchronized(timeService.lock) {
            val state = timeService.state
            boot = state.boot
            verified = if (state.isVerified) "yes" else "no"
        }
        /**
         * Synced minus device time in seconds; synced 1,000,500 ms against device 1,000,000 ms
         * gives 0.5, printed as "0.5s".
         */
        val offsetSec = (timeService.currentTimeMillis() - System.currentTimeMillis()) / 1000.0
        /**
         * Seconds left until six hours after the last sync, clamped at zero; a sync 21,000,000 ms
         * ago leaves (21,600,000 − 21,000,000) / 1000 = 600.
         */
        val nextSyncSec = synchronized(timeService.lock) {
            // Long.MIN_VALUE marks that no sync has happened, which is logged as "n/a".
            if (timeService.lastSyncElapsedRealtime != Long.MIN_VALUE) {
                // Sync interval is 6 hours
                maxOf(
                    0L,
                    (21_600_000L - (SystemClock.elapsedRealtime() - timeService.lastSyncElapsedRealtime)) / 1000
                )
            } else {
                null
            }
        }
        val nextSync = nextSyncSec?.let { "${it}s" } ?: "n/a"
        Log.i(
            TAG,
            resultLog.append(
                String.format(
                    "verified=%s offset=%.1fs boot=%s nextSync=%s",
                    verified,
                    offsetSec,
                    boot,
                    nextSync
                )
            ).toString()
        )

        /**
         * Returned as is; a second REQUEST_EXPIRED is not retried again.
         */
        return retriedResponse
    }

    /**
     * Each call gets the key, rewrites the body, takes a new timestamp and nonce and signs, so
     * every retry yields a distinct signature.
     */
    @Throws(IOException::class)
    private fun buildSignedRequest(
        originalRequest: Request,
        apiKeyManager: APIKeyManager
    ): SignedOkHttpRequest {
        // Get API key
        val apiKey = try {
            // Any failure to get the key becomes an IOException; inside intercept's recovery block
            // that is caught and wrapped again.
            runBlocking {
                apiKeyManager.getApiKey()
            }
        } catch (error: Exception) {
            Log.w(TAG, "Unable to obtain API key for request signing: ${error.message}")
            throw IOException("API key unavailable for request signing", error)
        }

        // Calculate API key hash (SHA-256)
        val apiKeyBytes = apiKey.toByteArray(Charsets.UTF_8)
        val hasher = MessageDigest.getInstance("SHA-256")
        // Lowercase hex, two characters per byte, 64 characters in all.
        val apiKeyHash = hasher.digest(apiKeyBytes).joinToString("") { "%02x".format(it) }

        // Get installation ID
        val installationId = CredentialManager.instance.getInstallationId(context)

        val apiKeyData = apiKeyManager.storage.getAPIKeyData()
        // With no stored key data the key ID falls back to 0, which selects the signing secret
        // below.
        val apiKeyVersion = apiKeyData?.activeKeyId ?: 0

        // Get request parameters
        val urlPath = originalRequest.url.encodedPath

        // Get request body for signing and payload hashing
        val originalBody = originalRequest.body
        // null means no body to rewrite; an empty map means an empty form or empty JSON object,
        // which is rewritten to an empty body.
        var requestParams: Map<String, Any?>? = null

        // Extract parameters as Map for signing
        if (originalBody != null) {
            when (originalBody) {
                is FormBody -> {
                    // Form-urlencoded body
                    requestParams = mutableMapOf<String, Any?>().apply {
                        for (i in 0 until originalBody.size) {
                            val key = originalBody.name(i)
                            val value = originalBody.value(i)
                            // Only "ts" is turned into a number when it parses as Long ("1700"
                            // becomes 1700, "abc" stays a string); repeated form names keep their
                            // last value.
                            put(key, if (key == "ts") value.toLongOrNull() ?: value else value)
                        }
                    }
                }
                else -> {
                    // Any other body is parsed as a JSON object
                    val buffer = Buffer()
                    // Writing the body out to a buffer leaves the original request body unchanged;
                    // it is replaced below.
                    originalBody.writeTo(buffer)
                    val bodyString = buffer.readUtf8()
                    // An empty body leaves requestParams null, so the body is not replaced and the
                    // empty-string hash is signed.
                    if (bodyString.isNotEmpty()) {
                        @Suppress("UNCHECKED_CAST")
                        requestParams = gson.fromJson(bodyString, Map::class.java) as Map<String, Any?>
                    }
                }
            }
        }

        // Update body with flattened JSON for nested objects
        val updatedBody = if (requestParams != null) {
            // An empty map yields an empty body, still sent as application/json below.
            if (requestParams.isEmpty()) {
                "" // empty body
            } else {
                // Flatten nested objects and canonicalize
                val flattened = flatten(requestParams)
                // The same canonical string is hashed below, so the body sent and the signed
                // payload hash match.
                JSONCanonicalizer.canonicalize(flattened)
            }
        } else {
            null // no body to replace
        }

        // Sign the request
        val method = originalRequest.method

        // Calculate signature client-side
        val keySecret = EncodedStrings.INSTANCE[apiKeyVersion]
            ?: throw SigningException.InvalidKeyId(apiKeyVersion)
        // The secret's UTF-8 bytes, not the API key, key the HMAC; the API key reaches the server
        // only as its SHA-256 hash header.
        val keyBytes = keySecret.toByteArray(Charsets.UTF_8)

        // Seconds from the synced clock rather than the device clock.
        val timestamp = TimeSyncService.instance.getSyncedTimeSec().toString()
        val nonce = UUID.randomUUID().toString()

        // Compute payload hash
        val payloadHash = if (requestParams != null && requestParams.isNotEmpty()) {
            // Body with params: hash of the canonicalized JSON
            val canonicalJson = if (requestParams.isNotEmpty()) {
                JSONCanonicalizer.canonicalize(flatten(requestParams))
            } else {
                ""
            }
            // Hashes the canonical body; no body and empty params both sign the hash of the empty
            // string.
            APIKeyHashHelper.sha256(canonicalJson)
        } else {
            // No body or empty body: hash of an empty string
            APIKeyHashHelper.sha256("")
        }

        // Base64(HMAC-SHA256(method\npath\ntimestamp\nnonce\npayloadHash))
        val methodUpper = method.uppercase()
        // encodedPath excludes the query string, so query parameters are not covered by the
        // signature.
        val signableData = "${methodUpper}\n${urlPath}\n${timestamp}\n${nonce}\n${payloadHash}"

        val mac = Mac.getInstance("HmacSHA256")
        val secretKey = SecretKeySpec(keyBytes, "HmacSHA256")
        mac.init(secretKey)
        val hash = mac.doFinal(signableData.toByteArray(Charsets.UTF_8))
        // NO_WRAP keeps the Base64 signature free of line breaks so it fits in one header value.
        val signature = Base64.encodeToString(hash, Base64.NO_WRAP)

        // Build signed request with updated body
        val requestBuilder = originalRequest.newBuilder()

        // Update body with canonicalized JSON (only if we extracted params)
        if (updatedBody != null) {
            val updatedRequestBody = updatedBody.toRequestBody("application/json; charset=utf-8".toMediaType())

            // Remove existing Content-Type to avoid conflicts
            requestBuilder.removeHeader("Content-Type")
            requestBuilder.header("Content-Type", "application/json; charset=utf-8")

            // The original method is kept and only the body is swapped.
            requestBuilder.method(method, updatedRequestBody)
        }

        // Add headers
        requestBuilder.header(
            "User-Agent",
            "Reader-Android/5.4.1 Model/${Build.MODEL} OS/${Build.VERSION.RELEASE}"
        )
        requestBuilder.header("X-App-Version", "5.4.1")
        requestBuilder.header("X-API-Key-Hash", apiKeyHash)
        requestBuilder.header("X-Installation-ID", installationId)
        requestBuilder.header("X-Signature", signature)
        requestBuilder.header("X-Nonce", nonce)
        requestBuilder.header("X-Timestamp", timestamp)

        // header() replaces any existing value of the same name, so signing headers from the
        // caller are overwritten.
        return SignedOkHttpRequest(requestBuilder.build(), installationId)
    }

    /**
     * Called only on the key-refresh path, after the retry or after its failure; the
     * REQUEST_EXPIRED path logs separately.
     */
    private fun logRequestSigningRecovery(
        installationId: String,
        errorCode: String?,
        httpStatus: Int,
        retrySuccess: Boolean,
        exception: Exception?
    ) {
        Log.i(
            TAG,
            "Request signing recovery result: installationId=$installationId, errorCode=$errorCode, " +
                "httpStatus=$httpStatus, retrySuccess=$retrySuccess"
        )
        // Crashlytics failures are caught so reporting can never break the request.
        try {
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCustomKey("request_signing_installation_id", installationId)
            // A missing code is stored as the text "null".
            crashlytics.setCustomKey("request_signing_error_code", errorCode ?: "null")
            crashlytics.setCustomKey("request_signing_http_status", httpStatus)
            crashlytics.setCustomKey("request_signing_retry_success", retrySuccess)
            crashlytics.log(
                "Request signing recovery: code=${errorCode ?: "null"}, http=$httpStatus, retrySuccess=$retrySuccess"
            )
            if (exception != null) {
                crashlytics.recordException(exception)
            }
        } catch (error: Exception) {
            Log.w(TAG, "Unable to log request signing recovery to Crashlytics", error)
        }
    }

    /**
     * Lifts the members of nested objects to the top level under dotted keys, so
     * {"a":{"b":1},"c":2} becomes {"a.b":1,"c":2}; lists and other values stay as they are.
     */
    private fun flatten(map: Map<String, Any?>, prefix: String = ""): Map<String, Any?> {
        // Insertion-ordered; on key collisions the later entry wins, so {"a.b":1,"a":{"b":2}}
        // yields "a.b" = 2.
        val flat = LinkedHashMap<String, Any?>()
        for ((key, value) in map) {
            val name = if (prefix.isEmpty()) key else "$prefix.$key"
            // Nested maps recurse with the dotted name as prefix; their keys are cast unchecked to
            // String.
            if (value is Map<*, *>) {
                @Suppress("UNCHECKED_CAST")
                flat.putAll(flatten(value as Map<String, Any?>, name))
            } else {
                flat[name] = value
            }
        }
        return flat
    }

    private fun parseRequestSigningError(response: Response): RequestSigningError? {
        // Other statuses skip reading the body entirely.
        if (response.code !in setOf(400, 401)) return null

        return try {
            // peekBody copies at most 65,536 bytes without consuming, leaving the body readable
            // for the caller; a longer body is cut off and then usually fails to parse, giving
            // null.
            val body = response.peekBody(65_536).string()
            val payload = gson.fromJson(body, Map::class.java) as? Map<*, *> ?: return null
            // A body with no "error" object yields null, treated as having no error code.
            val error = payload["error"] as? Map<*, *> ?: return null
            RequestSigningError(
                code = error["code"] as? String,
                serverTimestamp = (error["serverTimestamp"] as? Number)?.toLong()
            )
        } catch (error: Exception) {
            // Malformed JSON is logged and treated as having no error code.
            Log.w(TAG, "Unable to parse request signing error body", error)
            null
        }
    }
}
