/*
 * Wraps a success flag with an optional collection payload and an optional error.
 */
package tw.zallevia.voler.protocols

data class TclCollectionApiResponse (
  val success: Boolean,
  val payload: TclCollectionPayloadItem?,
  val error: TclError?,
)
