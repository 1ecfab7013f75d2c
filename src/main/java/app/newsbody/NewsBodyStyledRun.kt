package app.newsbody

/**
 * A styled range of the output text from [start] to [end], with its size, weight, strike,
 * [rise], [color] and optional [link].
 */
internal data class NewsBodyStyledRun(
  val start: Int,
  val end: Int,
  val size: Float,
  val bold: Boolean,
  val strike: Boolean,
  val rise: Float,
  val color: Int,
  val link: Int?
)
