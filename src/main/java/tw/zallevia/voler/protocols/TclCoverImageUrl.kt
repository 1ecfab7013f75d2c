/*
 * Holds a cover image's URLs in small, medium and large sizes.
 */
package tw.zallevia.voler.protocols

data class TclCoverImageUrl (
  val small: String,
  val medium: String,
  val large: String,
)
