package app.sync

import org.json.JSONTokener

/**
 * Completion that JSON-parses a string result and applies it if the
 * request is still the latest.
 */
class ParsedResultHandler(
    val requestId: Int,
    val owner: EpubWebViewerHook,
    firstArgument: String?,
    secondArgument: String?,
    val results: List<*>,
) : (String) -> Unit {

    override fun invoke(result: String) {
        val requestId = requestId
        val owner = owner
        val results = results
        // Only the latest request may apply its result; older completions are dropped.
        if (requestId == owner.gotSearchCount.get()) {
            // A parse error or a non-string JSON value gives null, which clears the bookmark and
            // reports not loaded.
            val parsed = try {
                JSONTokener(result).nextValue() as? String
            } catch (ignored: Exception) {
                null
            }
            owner.bookmarkCfi = parsed
            owner._bookmarksLoading.postValue(parsed != null)
            results.size
        }
    }
}
