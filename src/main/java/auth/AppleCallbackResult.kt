package auth

import android.content.Context
import android.widget.Toast
import java.net.URLDecoder

/**
 * What an Apple sign-in callback comes to: Authorized, Failed, or one of the LinkTarget sentinels
 * (UNMATCHED = cancelled, BLOCKED = not a callback for the pending request).
 */
abstract class AppleCallbackResult {
    companion object {
        /** The query's name=value pairs, decoded; a malformed escape throws IllegalArgumentException. */
        @JvmStatic
        fun parseQuery(rawQuery: String?): Map<String, String?> {
            if (rawQuery.isNullOrEmpty()) return emptyMap()
            val params = LinkedHashMap<String, String?>()
            for (pair in rawQuery.split('&')) {
                if (pair.isEmpty()) continue
                val i = pair.indexOf('=')
                val name = URLDecoder.decode(if (i < 0) pair else pair.substring(0, i), "UTF-8")
                params[name] = if (i < 0) null else URLDecoder.decode(pair.substring(i + 1), "UTF-8")
            }
            return params
        }

        @JvmStatic
        fun showToast(context: Context, message: String) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }
    }
}
