package platform

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/** Outline of a view; [kind] 3 is the round avatar. */
class ShapeOutlineProvider(private val kind: Int) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        if (kind == 3) outline.setOval(0, 0, view.width, view.height)
    }
}
