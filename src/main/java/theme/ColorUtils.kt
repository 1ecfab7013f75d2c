/*
 * Fixed colours for the contact-us form.
 */
package theme

import androidx.compose.ui.graphics.Color

/** Colours of the contact-us form. */
object ColorUtils {
    /**
     * Each value starts with FF, which is full alpha.
     */
    val backgroundColor = Color(0xFFF5F5F5)
    val textColor = Color(0xFF333333)
    val primaryColor = Color(0xFF1E88E5)
    val hintTextColor = Color(0xFF888888)
}
