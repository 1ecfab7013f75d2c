/*
 * Draws one of three Compose contents, chosen by variant, from a single untyped State. The State
 * is read as an optional count, or as a Boolean that switches an icon and label. The caller must
 * pair each variant with a State of the matching type.
 */
package app.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.DecimalFormat

/** Count header text (variant 0) and contents of the two copy buttons (variants 1 and 2). */
class ComposeContentRenderer(private val state: State<*>, private val variant: Int) {
    @Composable
    operator fun invoke(scope: Any) {
        when (variant) {
            // The State must hold an Int or null; null shows an empty string, and 1234567 is shown
            // with separators as 1,234,567 between the fixed prefix and suffix.
            0 -> ((state.value as Int?)?.let { "\u5171 ${DecimalFormat("#,###").format(it)} \u672c" } ?: "").let { Text(
                text = it,
                modifier = Modifier.Companion.fillMaxWidth(),
                textAlign = TextAlign.Center
            ) }
            1 -> {
                // Here and in the branches below the State must hold a non-null Boolean, or the
                // cast throws; true picks the first drawable.
                Icon(
                    painter = painterResource(if (state.value as Boolean) 2131165561 else 2131165563),
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = Color.White
                )
                Spacer(modifier = Modifier.width(6.dp))
                // The label is read from the same State as the icon, so the two always switch
                // together.
                Text(
                    text = if (state.value as Boolean) "已複製" else "複製信件內容範本",
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
            else -> {
                // Every variant other than 0 and 1 lands here: the same layout, but with a 16 dp
                // icon and its own drawables and idle label.
                Icon(
                    painter = painterResource(if (state.value as Boolean) 2131165347 else 2131165399),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = Color.White
                )
                Spacer(modifier = Modifier.width(6.dp))
                Text(
                    text = if (state.value as Boolean) "已複製" else "複製報告",
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }

}
