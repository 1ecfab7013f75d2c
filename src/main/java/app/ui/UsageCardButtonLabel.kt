package app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** The usage card's button: asks to delete every downloaded book. */
@Composable
fun UsageCardButtonLabel() {
    Text(text = "刪除全部", color = Color.Red)
}
