package app.newsbody

import app.sync.RequestSigner

/** A link and its target. */
internal data class NewsLink(
  val target: RequestSigner
) : NewsLinkType() {
  /**
   * Replaces the generated text only. equals and hashCode still compare target.
   */
  override fun toString(): String = "Link(target=$target)"
}
