/*
 * Pairs name with family; customFaces defaults to an empty list.
 */
package tw.zallevia.voler.models

data class FontModel(
    val name: String,
    val family: String,
    val customFaces: List<ReaderFontFace> = emptyList(),
)
