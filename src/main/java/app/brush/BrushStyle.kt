package app.brush

import graphics.Brush
import graphics.BrushValue
import graphics.Color

/**
 * Foreground style that paints with a brush at a given alpha.
 */
data class BrushStyle(val value: BrushValue, override val alpha: Float) :
    BrushStyleSource {

    /**
     * Color is always Unspecified, so drawing relies on brush and alpha only.
     */
    override val color: Color
        get() = Color.Unspecified

    override val brush: Brush
        get() = value
}
