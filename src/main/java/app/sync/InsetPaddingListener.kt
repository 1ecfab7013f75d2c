package app.sync

import android.os.Build
import android.view.View

/**
 * Pads the view by the insets of mask 135 plus a fixed base padding. The padding is recomputed
 * from the base on every call, so it never accumulates.
 */
class InsetPaddingListener(
    private val paddingLeft: Int,
    private val paddingTop: Int,
    private val paddingRight: Int,
    private val paddingBottom: Int
) : z1.u_2 {
    override fun j(insetView: View, windowInsets: z1.A0_2): z1.A0_2 {
        val barInsets = windowInsets.a.f(135)

        insetView.setPadding(
            barInsets.a + paddingLeft,
            barInsets.b + paddingTop,
            barInsets.c + paddingRight,
            barInsets.d + paddingBottom
        )
        // The builder class depends on the API level: 30 and up, 29, or older.
        val builder = when {
            Build.VERSION.SDK_INT >= 30 -> z1.r0_2(windowInsets)
            Build.VERSION.SDK_INT >= 29 -> z1.q0_2(windowInsets)
            else -> z1.p0_2(windowInsets)
        }
        val clearedInsets = r1.c_2.e
        // The returned insets carry clearedInsets for mask 135 in place of the values just applied
        // as padding.
        builder.c(135, clearedInsets)
        return builder.b()
    }
}
