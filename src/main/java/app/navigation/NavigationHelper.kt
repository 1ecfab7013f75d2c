package app.navigation

import android.net.Uri

object NavigationHelper {
    /** A link a news body may open: an http(s) URL with a host. */
    @JvmStatic
    fun isValid(url: String): Boolean {
        val uri = Uri.parse(url.trim())
        return (uri.scheme == "http" || uri.scheme == "https") && !uri.host.isNullOrEmpty()
    }
}
