package app.newsbody

/**
 * Marker shown with a styled line, with its [size], [indent], [gap] and [color].
 */
internal data class NewsBodyStyledMarker(
  val text: String,
  val size: Float,
  val indent: Float,
  val gap: Float,
  val color: Int
)
