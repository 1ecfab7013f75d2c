/*
 * Sync reply envelope: a success flag, a nullable payload and a nullable error.
 */
package tw.zallevia.voler.protocols

data class TclSyncResponse(
  val success: Boolean,
  val payload: TclSyncPayloadItem?,
  val error: TclError?,
)
