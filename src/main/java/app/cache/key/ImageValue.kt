package app.cache.key

import app.core2.Frame

/** Composite cache value combining cached image and contextual extras. */
internal class ImageValue(
  val image: Frame,
  extras: Map<String, Any?>
) {
  /** Stores a snapshot of extras to prevent accidental mutation. */
  val extras: Map<String, Any?> = extras.toMap()

  /**
   * Equality relies on Frame's own equals together with the extras contents.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    return other is ImageValue && image == other.image && extras == other.extras
  }

  /**
   * Combines the same two fields as equals, keeping equal values hash-equal.
   */
  override fun hashCode(): Int = image.hashCode() * 31 + extras.hashCode()

  override fun toString(): String = "Value(image=$image, extras=$extras)"
}
