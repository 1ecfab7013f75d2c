/*
 * Carries the inputs of one typeface lookup so it can serve as a map or cache key. It also prints
 * its integer style and synthesis codes by name for debugging.
 */
package app.text

// Key for a typeface lookup; equality and hash cover every field.
class TypefaceRequest(
    val fontFamily: FontFamily?,
    val fontWeight: FontWeight,
    val fontStyle: Int,
    val fontSynthesis: Int,
    val resourceLoaderCacheKey: Any?,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TypefaceRequest) return false

        if (fontFamily != other.fontFamily) return false
        if (fontWeight != other.fontWeight) return false
        if (fontStyle != other.fontStyle) return false
        if (fontSynthesis != other.fontSynthesis) return false
        // The cache key is compared with equals, not identity, so distinct loaders with equal keys
        // match.
        if (resourceLoaderCacheKey != other.resourceLoaderCacheKey) return false

        return true
    }

    override fun hashCode(): Int {
        // Kotlin's hashCode on a null reference gives 0, so a null fontFamily or cache key hashes
        // without throwing.
        var result = fontFamily.hashCode()
        result = 31 * result + fontWeight.hashCode()
        // The two Int codes are mixed in directly as their own hash values.
        result = 31 * result + fontStyle
        result = 31 * result + fontSynthesis
        result = 31 * result + resourceLoaderCacheKey.hashCode()
        return result
    }

    /**
     * Unknown fontStyle or fontSynthesis codes print as "Invalid" instead of throwing. Style 1 is
     * Italic here, matching createWeightedTypeface.
     */
    override fun toString(): String {
        return "TypefaceRequest(" +
            "fontFamily=$fontFamily, " +
            "fontWeight=$fontWeight, " +
            "fontStyle=${
                when (fontStyle) {
                    0 -> "Normal"
                    1 -> "Italic"
                    else -> "Invalid"
                }
            }, " +
            "fontSynthesis=${
                when (fontSynthesis) {
                    0 -> "None"
                    1 -> "All"
                    2 -> "Weight"
                    3 -> "Style"
                    else -> "Invalid"
                }
            }, " +
            "resourceLoaderCacheKey=$resourceLoaderCacheKey" +
            ")"
    }
}
