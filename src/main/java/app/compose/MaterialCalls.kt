package app.compose

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

/**
 * Material 3 Text and Icon for the decompiled Java content lambdas: the library's functions carry
 * mangled JVM names (their Color, Dp and TextUnit parameters) that Java can't call. A colour of 0
 * is the default.
 */
object MaterialCalls {
    @Composable
    @JvmStatic
    fun text(text: String, modifier: Modifier?, color: Long, style: TextStyle?) {
        Text(text, modifier ?: Modifier, color(color), style = style ?: LocalTextStyle.current)
    }

    @Composable
    @JvmStatic
    fun icon(painter: Painter, description: String?, sizeDp: Float, tint: Long) {
        Icon(painter, description, Modifier.size(sizeDp.dp), color(tint))
    }

    private fun color(value: Long) = if (value == 0L) Color.Unspecified else Color(value.toULong())
}
