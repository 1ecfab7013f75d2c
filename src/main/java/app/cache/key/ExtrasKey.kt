package app.cache.key

/**
 * Composite cache key combining a primary key with contextual extras.
 *
 * Extras are defensively copied.
 */
internal class ExtrasKey(
  val key: String,
  extras: Map<String, Any?>
) {
  /**
   * Stores a snapshot of extras to prevent external mutation.
   */
  val extras: Map<String, Any?> = extras.toMap()

  /**
   * Keys match when key and extras have equal contents, even if they are separate map instances.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    return other is ExtrasKey && key == other.key && extras == other.extras
  }

  /**
   * Uses the same fields as equals, so equal keys always hash equal.
   */
  override fun hashCode(): Int = key.hashCode() * 31 + extras.hashCode()

  override fun toString(): String = "Key(key=$key, extras=$extras)"
}
