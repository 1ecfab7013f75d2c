/*
 * Describes a font face; weight and style default to normal.
 */
package tw.zallevia.voler.models

data class ReaderFontFace(
    val family: String,
    val assetName: String,
    val weight: String = "normal",
    val style: String = "normal",
) {
    /**
     * Rebuilt from assetName on each read.
     */
    val src: String
        get() = "http://127.0.0.1:6203/fonts/$assetName"
}
