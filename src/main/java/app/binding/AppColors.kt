package app.binding

import androidx.compose.ui.graphics.Color

/** Colours of the app's Compose screens, as packed colour values for the Java content lambdas. */
object AppColors {
    @JvmField val iconTint: Long = Color.Gray.value.toLong()

    /** The repair pages: page and action bar, cards, texts and the accent of buttons and bullets. */
    @JvmField val background: Long = Color(0xFFF5F5F5).value.toLong()
    @JvmField val cardBackground: Long = Color.White.value.toLong()
    @JvmField val textPrimary: Long = Color(0xFF333333).value.toLong()
    @JvmField val textSecondary: Long = Color(0xFF666666).value.toLong()
    @JvmField val textAccent: Long = Color(0xFF1E6FB8).value.toLong()
}
