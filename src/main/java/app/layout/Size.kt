/*
 * Pairs a width and height Dimension; ZERO uses SizeConstants.zero for both.
 */
package app.layout

internal data class Size(
    val width: Dimension,
    val height: Dimension,
) {
    companion object {
        val ZERO = Size(width = SizeConstants.zero, height = SizeConstants.zero)
    }
}
