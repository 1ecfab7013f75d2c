/*
 * One reading-log reply, reporting success for a userDrmSN and startTimestamp pair.
 */
package tw.zallevia.voler.protocols

data class TclReadingLogsRelayItem(
    val userDrmSN: Long,
    val startTimestamp: Long,
    val success: Boolean
)
