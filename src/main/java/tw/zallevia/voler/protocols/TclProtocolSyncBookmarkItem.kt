/*
 * Carries one synced bookmark record, keyed by string, with an optional payload.
 */
package tw.zallevia.voler.protocols

data class TclProtocolSyncBookmarkItem(
    val key: String,
    val timestamp: Long,
    val payload: String?
)
