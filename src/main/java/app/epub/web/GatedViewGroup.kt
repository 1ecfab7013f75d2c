/*
 * A view group whose layer children are drawn but never measured or laid out. It measures itself
 * as 0 by 0, ignores layout requests, and exposes its children through getChildCount only during a
 * drawing pass that some child asked for.
 */
package app.epub.web

import android.content.Context
import android.graphics.Canvas
import android.view.ViewGroup
import app.graphics.DrawCanvas
import app.graphics.NativeCanvasAccess
import tw.zallevia.voler.R

open class GatedViewGroup(context: Context) : ViewGroup(context) {
    var drawingChildren = false
    init {
        setClipChildren(false)
        setTag(R.id.tag_compose, true)
    }
    fun drawLayer(canvas: DrawCanvas, layer: LayerOwner, drawingTime: Long) {
        super.drawChild(NativeCanvasAccess.nativeCanvasOf(canvas), layer, drawingTime)
    }
    // Children are only drawn when at least one layer asks for it; getChildCount hides them otherwise.
    public override fun dispatchDraw(canvas: Canvas?) {
        var gated = false
        // super.getChildCount is needed here because the overridden one returns 0 outside a pass.
        // Every child must be a LayerOwner, or the cast throws.
        val count = super.getChildCount()
        for (i in 0 until count) {
            val child = getChildAt(i)
            if ((child as LayerOwner).needsRedraw) { gated = true; break }
        }
        if (gated) {
            drawingChildren = true
            try {
                super.dispatchDraw(canvas)
            } finally {
                // Resetting in finally means a failed draw doesn't leave the children visible to
                // getChildCount.
                drawingChildren = false
            }
        }
    }
    override fun getChildCount(): Int {
        return if (drawingChildren) super.getChildCount() else 0
    }
    public final override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(0, 0)
    }
    public final override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {}
    final override fun requestLayout() {}
}
