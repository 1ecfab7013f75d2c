package app.binding

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size

/**
 * Zoom of an image of [imageSize] fitted into a view of [size]: [animation] holds the scale and the
 * translation that CallbackDispatcher kind 18 gives the graphics layer (scaled about the center).
 */
class ZoomState(private val imageSize: Size) {
    var size: Size = Size.Zero
    var animation: AnimationState = AnimationState(1.0f, Offset.Zero)

    /** The image's size at scale 1, fitted into the view (Size.Zero before the view is measured). */
    fun contentSize(): Size {
        if (size == Size.Zero || imageSize.width <= 0f || imageSize.height <= 0f) return Size.Zero
        val fit = minOf(size.width / imageSize.width, size.height / imageSize.height)
        return Size(imageSize.width * fit, imageSize.height * fit)
    }

    fun viewportCenter(): Offset = Offset(size.width / 2f, size.height / 2f)

    /**
     * The image point under [viewOffset], as fractions of the content size from its center, so it
     * names the same point after the view is resized.
     */
    fun toContentOffset(viewOffset: Offset): Offset {
        val content = contentSize()
        if (content == Size.Zero) return Offset.Zero
        val scale = animation.scale
        return Offset(
            (viewOffset.x - size.width / 2f - animation.pivot.x) / (content.width * scale),
            (viewOffset.y - size.height / 2f - animation.pivot.y) / (content.height * scale)
        )
    }

    /** The state at [scale] that brings the image point [contentOffset] to the view's center, within the pan limits. */
    fun stateAt(scale: Float, contentOffset: Offset): AnimationState {
        val content = contentSize()
        val maxX = Math.max(0f, (content.width * scale - size.width) / 2f)
        val maxY = Math.max(0f, (content.height * scale - size.height) / 2f)
        return AnimationState(
            scale,
            Offset(
                (-contentOffset.x * content.width * scale).coerceIn(-maxX, maxX),
                (-contentOffset.y * content.height * scale).coerceIn(-maxY, maxY)
            )
        )
    }
}
