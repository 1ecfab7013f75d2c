package ui.binding

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

/**
 * R8-merged view holder of the single-text screens: the root, the content view and, where the
 * screen has one, its header. kind tells the screens apart (3 plain text, 10 intro).
 */
class IntroBinding(val root: FrameLayout, val contentView: View?, val header: View?, val kind: Int) {
    constructor(root: FrameLayout, contentView: View?, kind: Int) : this(root, contentView, null, kind)

    val introText: TextView
        get() = contentView as TextView
}
