/*
 * Reading-logs reply envelope; payload and error are nullable but have no defaults, so callers
 * must pass them.
 */
package tw.zallevia.voler.protocols

data class TclReadingLogsResponse(
    val success: Boolean,
    val payload: TclReadingLogsPayloadItem?,
    val error: TclError?
)
