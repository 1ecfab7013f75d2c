/*
 * Holds one run of news body text with its formatting flags, color, size and optional link.
 */
package app.newsbody

internal data class NewsBodyRun(
  val text: String,
  val bold: Boolean,
  val strike: Boolean,
  val superscript: Boolean,
  val color: String?,
  val size: TextSize,
  val link: String?
)
