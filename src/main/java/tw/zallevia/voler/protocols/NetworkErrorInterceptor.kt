/*
 * Wraps each OkHttp call so network exceptions are logged with the request URL and rethrown as Api
 * exception types carrying user-facing messages and the original cause. Catch order matters: the
 * three specific exceptions are IOException subclasses, so they must come before the general
 * IOException catch.
 */
package tw.zallevia.voler.protocols

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * 網路錯誤攔截器
 *
 * 攔截常見的網路錯誤，如 ConnectException、SocketTimeoutException 等。
 */
class NetworkErrorInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // HTTP error responses pass through unchanged; only thrown exceptions are mapped, and
        // non-IOException throwables propagate untouched.
        return try {
            chain.proceed(request)
        } catch (e: ConnectException) {
            Log.e("NetworkError", "Connection refused: ${request.url}", e)
            throw ApiConnectionException("無法連接到伺服器，請檢查網路連線或伺服器狀態", e)
        } catch (e: SocketTimeoutException) {
            Log.e("NetworkError", "Connection timeout: ${request.url}", e)
            throw ApiTimeoutException("連線逾時，請稍後再試", e)
        } catch (e: UnknownHostException) {
            Log.e("NetworkError", "Unknown host: ${request.url}", e)
            throw ApiNetworkException("無法解析伺服器位址，請檢查網路連線", e)
        } catch (e: IOException) {
            // Any remaining IOException lands here, with its message appended to the text.
            Log.e("NetworkError", "Network I/O error: ${request.url}", e)
            throw ApiNetworkException("網路連線異常：${e.message}", e)
        }
    }
}
