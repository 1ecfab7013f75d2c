/*
 * Wrapper for a payload carrying a list of news entries.
 */
package tw.zallevia.voler.protocols

data class TclNewsPayloadItem(
    val news: List<TclNewsItem>,
)
