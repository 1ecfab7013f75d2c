/*
 * Pairs a viewport hint with the generation number it belongs to.
 */
package app.viewport2

data class GenerationalViewportHint(
    val generationId: Int,
    val hint: ViewportHint
)
