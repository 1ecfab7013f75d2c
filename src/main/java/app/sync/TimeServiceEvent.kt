/*
 * Holds one time-service event: two clock readings, kind, optional source and detail.
 */
package app.sync

data class TimeServiceEvent(
    val monotonicMilliseconds: Long,
    val trustedMilliseconds: Long,
    val kind: TimeServiceEventKind,
    val source: String?,
    val detail: String,
)
