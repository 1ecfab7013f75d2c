package app.newsbody

import app.sync.BindingSource

/** A link and its target. */
internal data class NewsLink(
  val target: BindingSource
) : NewsLinkType() {
  /**
   * Replaces the generated text only. equals and hashCode still compare target.
   */
  override fun toString(): String = "Link(target=$target)"
}
