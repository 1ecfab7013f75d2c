/*
 * Runs suspend API calls and turns their outcome into an ApiResult, reporting every failure to
 * Logcat and Crashlytics. safeApiCall first asks Utility.isNetworkAvailable and returns
 * NetworkUnavailable without invoking the call when it is false. Otherwise any Exception from the
 * call goes to handleApiException, which builds a message, records it with Crashlytics and wraps
 * it as Error with the HTTP code if there is one. logApiError does the same reporting for callers
 * that catch errors themselves, adding an API name and extra keys, and the other helpers classify
 * status codes and exceptions.
 */
package tw.zallevia.voler.utils

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.cancellation.CancellationException
import retrofit2.HttpException
import tw.zallevia.voler.cores.Utility

/**
 * API 呼叫統一錯誤處理輔助類別
 * 提供統一的錯誤處理、日誌記錄和網路狀態檢查
 */
object ApiCallHelper {
    
    private const val TAG = "ApiCallHelper"

    /**
     * 安全地執行 API 呼叫，包含網路狀態檢查和統一錯誤處理
     * 
     * @param apiCall 要執行的 API 呼叫函式
     * @return ApiResult 包含成功資料或錯誤資訊
     */
    suspend fun <T> safeApiCall(
        apiCall: suspend () -> T
    ): ApiResult<T> {
        // 網路可用性檢查
        if (!Utility.isNetworkAvailable()) {
            Log.w(TAG, "Network unavailable")
            return ApiResult.NetworkUnavailable
        }

        // Only exceptions thrown by apiCall reach the catch; a returned null still becomes
        // Success(null) when T is nullable.
        return try {
            val result = apiCall()
            ApiResult.Success(result)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            handleApiException(e)
        }
    }

    /**
     * 統一處理 API 異常
     */
    private fun <T> handleApiException(exception: Exception): ApiResult<T> {
        // Only Retrofit's HttpException carries a status code; timeouts and other I/O failures
        // leave it null, so Error.statusCode is null for them.
        val statusCode = when (exception) {
            is HttpException -> exception.code()
            else -> null
        }
        
        // The first matching branch wins, so the timeout and unknown-host cases must stay above
        // IOException, which both extend; an HttpException with code 404 reads "HTTP 404: "
        // followed by Retrofit's status message.
        val errorMessage = when (exception) {
            is HttpException -> "HTTP ${exception.code()}: ${exception.message()}"
            is SocketTimeoutException -> "Request timeout"
            is UnknownHostException -> "Unknown host: ${exception.message}"
            is IOException -> "Network error: ${exception.message}"
            else -> "Unknown error: ${exception.message}"
        }

        // 記錄錯誤到 Crashlytics
        Log.e(TAG, "API call failed - $errorMessage", exception)
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.log("API Error: $errorMessage")
        statusCode?.let { crashlytics.setCustomKey("http_status_code", it) }
        crashlytics.setCustomKey("error_type", exception::class.java.simpleName)
        // The log line and custom keys are set before recordException so they are attached to this
        // non-fatal report.
        crashlytics.recordException(exception)

        return ApiResult.Error(exception, statusCode)
    }

    /**
     * 帶 API 名稱的 API 呼叫錯誤記錄
     * 
     * @param exception 異常物件
     * @param apiName API 名稱或功能描述
     * @param additionalInfo 額外的錯誤資訊
     */
    fun logApiError(
        exception: Exception,
        apiName: String,
        additionalInfo: Map<String, Any>? = null
    ) {
        val statusCode = when (exception) {
            is HttpException -> exception.code()
            else -> null
        }
        
        val errorMessage = when (exception) {
            is HttpException -> "HTTP ${exception.code()}: ${exception.message()}"
            is SocketTimeoutException -> "Request timeout"
            is UnknownHostException -> "Unknown host: ${exception.message}"
            is IOException -> "Network error: ${exception.message}"
            else -> "Unknown error: ${exception.message}"
        }

        // 記錄錯誤到 Crashlytics
        Log.e(TAG, "API call failed [$apiName] - $errorMessage", exception)
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.log("API Error [$apiName]: $errorMessage")
        crashlytics.setCustomKey("api_name", apiName)
        statusCode?.let { crashlytics.setCustomKey("http_status_code", it) }
        crashlytics.setCustomKey("error_type", exception::class.java.simpleName)
        
        // Each extra value goes to the matching typed setCustomKey overload so its type is kept;
        // any other type, such as a List, is stored as its toString text.
        additionalInfo?.forEach { (key, value) ->
            when (value) {
                is String -> crashlytics.setCustomKey(key, value)
                is Int -> crashlytics.setCustomKey(key, value)
                is Long -> crashlytics.setCustomKey(key, value)
                is Float -> crashlytics.setCustomKey(key, value)
                is Double -> crashlytics.setCustomKey(key, value)
                is Boolean -> crashlytics.setCustomKey(key, value)
                else -> crashlytics.setCustomKey(key, value.toString())
            }
        }
        
        crashlytics.recordException(exception)
    }

    /**
     * 檢查 HTTP 狀態碼是否為伺服器錯誤 (5xx)
     */
    fun isServerError(statusCode: Int?): Boolean {
        // Both bounds are inclusive, so 500 and 599 count and 600 does not; a null code, as from a
        // non-HTTP failure, is never a server error.
        return statusCode != null && statusCode in 500..599
    }

    /**
     * 檢查 HTTP 狀態碼是否為客戶端錯誤 (4xx)
     */
    fun isClientError(statusCode: Int?): Boolean {
        return statusCode != null && statusCode in 400..499
    }

    /**
     * 檢查錯誤是否為網路相關錯誤
     */
    fun isNetworkError(exception: Exception): Boolean {
        // Timeouts and unknown hosts are subclasses of IOException, so any IOException makes this
        // true, while Retrofit's HttpException does not.
        return exception is IOException ||
               exception is SocketTimeoutException ||
               exception is UnknownHostException
    }
}
