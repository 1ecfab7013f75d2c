/*
 * Immutable record of one relayed sync item and whether it succeeded.
 */
package tw.zallevia.voler.protocols

data class TclSyncRelayItem(
    val accountId: String,
    val bookId: String,
    val key: String,
    val timestamp: Long,
    val type: Int,
    val success: Boolean,
)
