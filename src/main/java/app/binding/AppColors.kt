package app.binding

import androidx.compose.ui.graphics.Color

/** Colours of the app's Compose screens, as packed colour values for the Java content lambdas. */
object AppColors {
    @JvmField val iconTint: Long = Color.Gray.value.toLong()
}
