package app.theme

import androidx.compose.ui.graphics.Color

/** Colours of the file-management buttons. */
object BindingColors {
    val Cancel = Color.Gray
}
