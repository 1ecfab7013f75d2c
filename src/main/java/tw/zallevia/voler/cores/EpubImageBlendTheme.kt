/*
 * Maps a theme name to how EPUB images are blended; every theme except LIGHT needs blending.
 */
package tw.zallevia.voler.cores

enum class EpubImageBlendTheme(val rawValue: String) {
    LIGHT("light"),
    YELLOWING("yellowing"),
    GRAY("gray"),
    DARK("dark");

    val requiresBlend: Boolean
        get() = this != LIGHT

    companion object {
        fun fromName(name: String?): EpubImageBlendTheme {
            // Case-insensitive. "warm" is an alias for YELLOWING, and null or unknown names fall
            // back to LIGHT.
            return when (name?.lowercase()) {
                "dark" -> DARK
                "gray" -> GRAY
                "warm", "yellowing" -> YELLOWING
                else -> LIGHT
            }
        }
    }
}
