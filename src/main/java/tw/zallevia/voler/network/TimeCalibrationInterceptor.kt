/*
 * Forwards each request unchanged and brackets the network call with monotonic clock readings. For
 * HTTPS responses from the trusted domain outside the excluded path prefixes, it then gives
 * TimeSyncService at most one server-time sample per response. A REQUEST_EXPIRED 401 is checked
 * first, and only otherwise the Date header. The response is returned as received, and its body is
 * only peeked, never consumed.
 */
package tw.zallevia.voler.network

import android.os.SystemClock
import android.util.Log
import com.google.gson.Gson
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response
import app.sync.TimeServiceEventKind
import app.sync.TimeSyncService

/**
 * An interceptor that calibrates the app's time based on server timestamps.
 *
 * Sources, in order of priority:
 * 1. A `401` response whose JSON body carries the error code `REQUEST_EXPIRED` and a
 *    `serverTimestamp` (in seconds).
 * 2. The `Date` header of any other response.
 *
 * Only HTTPS responses from trusted hosts on non-excluded paths are used for calibration.
 */
class TimeCalibrationInterceptor : Interceptor {
    companion object {
        private const val TAG = "TimeCalibration"
        private const val TRUSTED_HOST = "library.example"

        /**
         * API path prefixes whose responses are never used for time calibration.
         */
        private val EXCLUDED_PATHS =
            listOf(
                "/api/system/time",
                "/api/security/get-api-key",
            )
    }

    private val gson = Gson()

    private fun isTrustedCalibrationSource(url: HttpUrl): Boolean {
        // 僅允許 HTTPS 通訊協定上的受信任主機進行時間校準。
        if (!url.isHttps) return false
        val host = url.host
        // The leading dot blocks look-alike hosts: "api.library.example" matches,
        // "evillibrary.example" does not.
        return host == TRUSTED_HOST || host.endsWith(".$TRUSTED_HOST")
    }

    private fun parseRequestExpiredServerTimestamp(response: Response): Long? {
        // Any non-401 response yields null, so the caller falls through to the Date header.
        if (response.code != 401) return null
        try {
            // 使用 peekBody 來讀取內容，而不消耗原始回應主體。
            val bodyString = response.peekBody(64 * 1024).string()
            val body = gson.fromJson(bodyString, Map::class.java) ?: return null

            // Expects a body shaped like {"error": {"code": "REQUEST_EXPIRED", "serverTimestamp":
            // n}}; any other shape returns null.
            val error = body["error"] as? Map<*, *> ?: return null
            val code = error["code"] as? String
            if (code != "REQUEST_EXPIRED") return null

            val serverTimestampValue = error["serverTimestamp"]
            // Gson reads untyped JSON numbers as Double, so toLong drops any fraction: 12.7
            // becomes 12.
            return (serverTimestampValue as? Number)?.toLong()
        } catch (e: Exception) {
            Log.w(TAG, "無法解析 REQUEST_EXPIRED 回應中的 serverTimestamp", e)
            return null
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val syncService = TimeSyncService.lock.getInstance()

        // 測量常見路由延遲
        val requestMonotonicTime = SystemClock.elapsedRealtime()
        // If proceed throws, the exception propagates and no sample is taken.
        val response = chain.proceed(originalRequest)
        // The window between the two readings includes network time and the time spent in later
        // interceptors.
        val responseMonotonicTime = SystemClock.elapsedRealtime()

        // 對於不受信任的來源（主機或路徑），跳過任何校準嘗試，包括解析 REQUEST_EXPIRED 回應。
        val isTrusted = isTrustedCalibrationSource(originalRequest.url)
        if (!isTrusted) {
            return response
        }

        val path = originalRequest.url.encodedPath
        // The prefix match runs on the encoded path, so "/api/system/timezone" is excluded too.
        if (EXCLUDED_PATHS.any { path.startsWith(it) }) {
            return response
        }

        // 1. 首先，檢查高優先順序來源：來自受信任主機且遵循約定的 REQUEST_EXPIRED 401 回應。
        parseRequestExpiredServerTimestamp(response)?.let { serverTimestampSeconds ->
            syncService.applySample(
                serverApiResponseTimeMillis = serverTimestampSeconds * 1000,
                requestMonotonicTimeMillis = requestMonotonicTime,
                responseMonotonicTimeMillis = responseMonotonicTime,
                source = "REQUEST_EXPIRED",
                isTrusted = true,
                hasEstimatedDelay = true,
            )
            // The seconds value is scaled to milliseconds, e.g. 100 becomes 100000. Returning here
            // skips the Date header, so a response never yields two samples.
            return response
        }

        // 2. 如果不是特殊的 401，則檢查任何響應的 Date 標頭。
        response.header("Date")?.takeIf { it.isNotBlank() }?.let { dateHeader ->
            val serverEpochMillis =
                try {
                    ZonedDateTime
                        .parse(dateHeader, DateTimeFormatter.RFC_1123_DATE_TIME)
                        .toInstant()
                        .toEpochMilli()
                } catch (e: DateTimeParseException) {
                    // A malformed header is only logged as a rejected calibration and becomes
                    // null, so no sample is applied and nothing is thrown.
                    synchronized(syncService.stateLock) {
                        syncService.logEvent(
                            eventType = TimeServiceEventKind.CALIBRATION_REJECTED,
                            source = "Date header",
                            details = "無法解析：$dateHeader",
                        )
                    }
                    null
                }

            // Example: a header parsed to 10000 ms is sent as 10500. This sample is flagged
            // untrusted and without estimated delay, unlike the REQUEST_EXPIRED one.
            if (serverEpochMillis != null) {
                // Date 標頭只到秒，加上半秒作為估計。
                syncService.applySample(
                    serverApiResponseTimeMillis = serverEpochMillis + 500,
                    requestMonotonicTimeMillis = requestMonotonicTime,
                    responseMonotonicTimeMillis = responseMonotonicTime,
                    source = "Date header",
                    isTrusted = false,
                    hasEstimatedDelay = false,
                )
            }
        }

        // Reached whether or not a sample was applied, including when the Date header is missing
        // or blank.
        return response
    }
}
