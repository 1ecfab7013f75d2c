/*
 * Installed as a thread's uncaught-exception handler. It first unwraps one level of cause when
 * that cause is an API or socket exception, then classifies the result. A network-like error gets
 * Crashlytics keys, a log line and a recorded exception, then a message chosen by its type is
 * posted to the main thread through ActionRunnable with kind 1. Any other error is logged and
 * passed to the previous handler.
 */
package app.controller

import android.os.Handler
import android.os.Looper
import android.util.Log
import app.dispatch.ActionRunnable
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.protocols.ApiConnectionException
import tw.zallevia.voler.protocols.ApiException
import tw.zallevia.voler.protocols.ApiNetworkException
import tw.zallevia.voler.protocols.ApiTimeoutException

/**
 * Global uncaught exception handler.
 *
 * Uncaught exceptions that look like network/API connectivity problems are
 * reported to Crashlytics and turned into a user-facing message posted on the
 * main thread instead of crashing the app. Any other exception is handed to
 * [defaultHandler].
 *
 * @property defaultHandler Previous default uncaught-exception handler, may be null.
 * @property application Receives the user-facing message on the main thread.
 */
class NetworkErrorHandler(
    val defaultHandler: Thread.UncaughtExceptionHandler?,
    val application: TaiwanCloudLibraryApplication,
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        TaiwanCloudLibraryApplication.instance

        // Only the direct cause is checked, and only for these four types. For example,
        // RuntimeException wrapping UnknownHostException yields the UnknownHostException. A
        // RuntimeException wrapping a plain IOException keeps the RuntimeException, which is then
        // not treated as a network error.
        val cause: Throwable = when {
            throwable.cause is ApiException -> throwable.cause!!
            throwable.cause is ConnectException -> throwable.cause!!
            throwable.cause is SocketTimeoutException -> throwable.cause!!
            throwable.cause is UnknownHostException -> throwable.cause!!
            else -> throwable
        }

        // ConnectException, SocketTimeoutException and UnknownHostException are IOException
        // subclasses, so the IOException test alone would admit them; any other I/O failure counts
        // too. HttpException counts only for codes 400..599 inclusive, so a 302 goes to the
        // default handler.
        val isNetworkException = cause is ApiConnectionException ||
            cause is ApiTimeoutException ||
            cause is ApiNetworkException ||
            cause is ApiException ||
            (cause is HttpException && cause.code() in 400..599) ||
            cause is ConnectException ||
            cause is SocketTimeoutException ||
            cause is UnknownHostException ||
            cause is IOException

        if (isNetworkException) {
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCustomKey("error_type", "uncaught_network_error")
            crashlytics.setCustomKey("thread_name", thread.name)
            // This has no else branch: types other than these two get only the error_type and
            // thread_name keys.
            when (cause) {
                is HttpException -> {
                    crashlytics.setCustomKey("http_code", cause.code())
                    crashlytics.setCustomKey("http_message", cause.message())
                }
                is ApiException -> {
                    // simpleName is null for anonymous classes, hence the literal fallback.
                    val className = cause.javaClass.kotlin.simpleName ?: "ApiException"
                    crashlytics.setCustomKey("api_exception_type", className)
                }
            }
            crashlytics.log("Global exception handler caught network error: ${cause.message}")
            cause.let { crashlytics.recordException(it) }

            // The first match wins. HttpException, plain ApiException and plain IOException reach
            // the generic message; for example, an HttpException with code 503 gets the last
            // string.
            val errorMessage = when {
                cause is ApiConnectionException -> "無法連接到伺服器"
                cause is ApiTimeoutException -> "連線逾時，請稍後再試"
                cause is ApiNetworkException -> "網路連線異常，請檢查網路設定"
                cause is ConnectException -> "無法連接到伺服器，請檢查網路連線"
                cause is SocketTimeoutException -> "連線逾時，請稍後再試"
                cause is UnknownHostException -> "無法解析伺服器位址，請檢查網路連線"
                else -> "網絡連接異常，請稍後再試"
            }

            // This runs on whichever thread threw, so the message is posted to the main looper
            // instead of being shown here.
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.post(ActionRunnable(1, application, errorMessage))

            Log.e(TAG, "Network error caught by global handler: $errorMessage", cause)
        } else {
            // If defaultHandler is null, the exception ends here after logging.
            Log.e(TAG, "Non-recoverable error, delegating to default handler", throwable)
            defaultHandler?.uncaughtException(thread, throwable)
        }
    }

    private companion object {
        const val TAG = "TaiwanCloudLibrary"
    }
}
