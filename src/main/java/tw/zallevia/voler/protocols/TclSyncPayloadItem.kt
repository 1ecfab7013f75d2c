/*
 * Wraps a nullable list of sync activity items, so an absent list stays distinct from an empty
 * one.
 */
package tw.zallevia.voler.protocols

data class TclSyncPayloadItem(
    val activity: List<TclSyncActivityItem>?
)
