/*
 * Runs suspend API calls and turns failures into a log entry, an optional long toast and an
 * optional onError callback. safeApiCall launches the call in the caller's scope. Its
 * CoroutineExceptionHandler comes from createApiExceptionHandler when toasts are wanted, or is a
 * silent logging handler otherwise, and the result goes to onSuccess. safeApiCallWithResult
 * instead suspends the caller and wraps the outcome in ApiResult. Both give each of the three
 * ApiException subclasses a fixed message and post the toast to the main looper.
 */
package tw.zallevia.voler.protocols

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.CancellationException

private fun showToast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
}

private fun showUnexpectedErrorToast(context: Context, e: Exception) {
    Toast.makeText(context, "發生未預期的錯誤：${e.message}", Toast.LENGTH_LONG).show()
}

fun createApiExceptionHandler(
    context: Context?,
    onError: ((Throwable) -> Unit)? = null
): CoroutineExceptionHandler {
    // Coroutines never pass CancellationException to such a handler, and it only receives
    // exceptions left uncaught by a launched root coroutine.
    return CoroutineExceptionHandler { _, throwable ->
        Log.e("ApiCallHelper", "API call failed", throwable)

        val errorMessage = when (throwable) {
            is ApiConnectionException -> "無法連接到伺服器"
            is ApiTimeoutException -> "連線逾時，請稍後再試"
            is ApiNetworkException -> "網路連線異常，請檢查網路設定"
            else -> "發生錯誤：${throwable.message}"
        }

        if (context != null) {
            // The handler may run on a worker thread, so the toast is posted to the UI thread. A
            // null context skips only the toast; onError still runs.
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show()
            }
        }

        onError?.invoke(throwable)
    }
}

fun <T> safeApiCall(
    context: Context?,
    scope: CoroutineScope,
    showErrorToast: Boolean = true,
    onError: ((Throwable) -> Unit)? = null,
    onSuccess: ((T) -> Unit)? = null,
    apiCall: suspend () -> T
) {
    val handler = if (showErrorToast) {
        createApiExceptionHandler(context, onError)
    } else {
        CoroutineExceptionHandler { _, throwable ->
            Log.e("ApiCallHelper", "API call failed (silent)", throwable)
            onError?.invoke(throwable)
        }
    }

    // If apiCall throws, onSuccess is skipped and the exception goes to the handler chosen above.
    scope.launch(handler) {
        val result = apiCall()
        onSuccess?.invoke(result)
    }
}

suspend fun <T> safeApiCallWithResult(
    context: Context?,
    showErrorToast: Boolean = true,
    apiCall: suspend () -> T
): ApiResult<T> {
    // ApiException is caught before Exception because it is also an Exception. Apart from
    // cancellation, which is rethrown, the caller gets ApiResult.Error rather than a throw.
    return try {
        ApiResult.Success(apiCall())
    } catch (e: ApiException) {
        Log.e("ApiCallHelper", "API call failed: ${e.message}", e)
        if (showErrorToast) {
            val errorMessage = when (e) {
                is ApiConnectionException -> "無法連接到伺服器"
                is ApiTimeoutException -> "連線逾時，請稍後再試"
                is ApiNetworkException -> "網路連線異常，請檢查網路設定"
                else -> "發生錯誤：${e.message}"
            }
            if (context != null) {
                Handler(Looper.getMainLooper()).post {
                    showToast(context, errorMessage)
                }
            }
        }
        ApiResult.Error(e)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e("ApiCallHelper", "Unexpected error: ${e.message}", e)
        if (showErrorToast && context != null) {
            Handler(Looper.getMainLooper()).post {
                showUnexpectedErrorToast(context, e)
            }
        }
        ApiResult.Error(e)
    }
}
