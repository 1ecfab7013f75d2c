/*
 * Theme books reply envelope: a success flag, a nullable payload and a nullable error.
 */
package tw.zallevia.voler.protocols

data class TclThemeBooksApiResponse(
  val success: Boolean,
  val payload: TclThemeBooksPayloadItem?,
  val error: TclError?,
)
