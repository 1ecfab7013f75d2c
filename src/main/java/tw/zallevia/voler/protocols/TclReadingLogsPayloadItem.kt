/*
 * Wraps the list of reading-log reply entries.
 */
package tw.zallevia.voler.protocols

data class TclReadingLogsPayloadItem(
    val reply: List<TclReadingLogsRelayItem>
)
