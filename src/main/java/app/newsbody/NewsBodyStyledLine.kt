package app.newsbody

/**
 * Description of a line of styled output text given by its [start] and [end] character indexes.
 *
 * - [centered] marks the line as centered.
 * - [spacingAfter] adds space below the line.
 * - [marker] is an optional marker shown with the line.
 */
internal data class NewsBodyStyledLine(
  val start: Int,
  val end: Int,
  val centered: Boolean,
  val spacingAfter: Float,
  val marker: NewsBodyStyledMarker?
)
