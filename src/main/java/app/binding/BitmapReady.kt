/*
 * Image state that carries a loaded bitmap and prints as Ready.
 */
package app.binding

import android.graphics.Bitmap

data class BitmapReady(
    val bitmap: Bitmap,
) : ImageState {
    override fun toString(): String = "Ready(bitmap=$bitmap)"
}
