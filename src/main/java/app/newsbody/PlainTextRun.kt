/*
 * A NewsLinkType variant that carries only a text string.
 */
package app.newsbody

internal data class PlainTextRun(
  val text: String
) : NewsLinkType() {
  override fun toString(): String = "PlainText(text=$text)"
}
