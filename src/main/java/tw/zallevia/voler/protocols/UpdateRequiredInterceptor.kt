/*
 * Checks every HTTP response for status 426 and, when it is found, builds an update prompt from
 * the body, falling back to built-in title and body text. The prompt is then shown on the main
 * thread unless one was shown within the last five seconds. The response is always returned to the
 * caller.
 */
package tw.zallevia.voler.protocols

import app.util4.lastUpdateMillis
import okhttp3.Interceptor
import okhttp3.Response
import tw.zallevia.voler.utils.UpdatePromptHandler
import tw.zallevia.voler.utils.UpdatePromptHandler.UpdateInfo as UpdatePrompt
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import org.json.JSONObject

private const val defaultTitle = "\u8acb\u66f4\u65b0 APP"
private const val defaultBody =
    "\u60a8\u7684 APP \u7248\u672c\u904e\u820a\uff0c\u8acb\u66f4\u65b0\u81f3\u6700\u65b0\u7248\u672c\u4ee5\u7e7c\u7e8c\u4f7f\u7528\u670d\u52d9\u3002"

class UpdateRequiredInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.code == 426) {
            // peekBody copies at most 262144 bytes without consuming the stream, so code further
            // down the chain can still read the full body.
            val bodyStr = response.peekBody(262144L).string()
            val prompt = if (bodyStr.isBlank()) {
                UpdatePrompt(defaultTitle, defaultBody, null)
            } else {
                try {
                    val json = JSONObject(bodyStr)
                    val userMessage = json.optJSONObject("userMessage")
                    val title = userMessage?.optString("title")?.takeIf { it.isNotBlank() } ?: defaultTitle
                    val body = userMessage?.optString("body")?.takeIf { it.isNotBlank() } ?: defaultBody
                    val storeUrl = json.optString("storeUrl").takeIf { it.isNotBlank() }
                    UpdatePrompt(title, body, storeUrl)
                } catch (e: Exception) {
                    android.util.Log.w("UpdatePromptHandler", "Failed to parse update prompt body", e)
                    UpdatePrompt(defaultTitle, defaultBody, null)
                }
            }
            // elapsedRealtime is monotonic, so wall clock changes do not affect throttling; for
            // example, now 12_000 and lastUpdateMillis 8_000 gives 4_000, which skips the prompt.
            val now = SystemClock.elapsedRealtime()
            // Show the prompt at most once every five seconds
            if (now - lastUpdateMillis >= 5_000) {
                Handler(Looper.getMainLooper()).post {
                    UpdatePromptHandler.show(prompt, now)
                }
            }
        }
        return response
    }
}
