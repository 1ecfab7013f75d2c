package app.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Text size of the book page's Compose rows, with the vertical padding that lines the rows up. */
enum class TextSize(val fontSize: TextUnit, val verticalPadding: Dp) {
    Regular(14.sp, 5.dp)
}
