/*
 * Uses siteAccountId when raw is null or empty, then strips one leading prefix: "tel:123" becomes
 * "123", while "a1:x" stays unchanged.
 */
package app.announcement

/** Removes a leading scheme prefix (letters followed by ':') from an account id. */
object UrlUtils {
    val schemePattern: Regex = Regex("^[A-Za-z]+:")

    fun stripScheme(raw: String?, siteAccountId: String): String {
        val trimmed = raw.orEmpty().ifEmpty { siteAccountId }
        val prefix = schemePattern.find(trimmed)?.value
        return if (prefix == null) trimmed else trimmed.substring(prefix.length)
    }
}
