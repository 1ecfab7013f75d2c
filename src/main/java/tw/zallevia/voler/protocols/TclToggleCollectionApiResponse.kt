/*
 * Toggle collection reply carrying only a success flag and a nullable error.
 */
package tw.zallevia.voler.protocols

data class TclToggleCollectionApiResponse(
  val success: Boolean,
  val error: TclError?,
)
