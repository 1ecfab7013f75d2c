/*
 * Pads a view by its window insets of type mask 135 plus a fixed base padding, then consumes those
 * insets. Example: a base top of 16 and an inset top of 24 give a top padding of 40.
 */
package app.sync

import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

class InsetPaddingListener(
    private val paddingLeft: Int,
    private val paddingTop: Int,
    private val paddingRight: Int,
    private val paddingBottom: Int
) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(insetView: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        val barInsets = windowInsets.getInsets(135)

        insetView.setPadding(
            barInsets.left + paddingLeft,
            barInsets.top + paddingTop,
            barInsets.right + paddingRight,
            barInsets.bottom + paddingBottom
        )
        // The builder picks its implementation by API level: 30 and up, 29, or older.
        val builder = WindowInsetsCompat.Builder(windowInsets)
        val clearedInsets = Insets.NONE
        // Setting that type to none in the returned insets keeps views further down from padding
        // for it again.
        builder.setInsets(135, clearedInsets)
        return builder.build()
    }
}
