/*
 * Wraps Material 3 composables in functions that take colours as raw Long values and accept a null
 * modifier or style, so Java callers such as ComposerCalls can reach them. Every colour passes
 * through color, which turns 0 into Color.Unspecified and reads any other value as a packed Color.
 * Each function is @JvmStatic and @Composable, so Java sees a static method that takes a trailing
 * Composer and an int of changed flags.
 */
package app.compose

import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.TextButton
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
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
        // A null style reads LocalTextStyle.current, the style provided nearest above, such as a
        // button's label style.
        Text(text, modifier ?: Modifier, color(color), style = style ?: LocalTextStyle.current)
    }

    @Composable
    @JvmStatic
    fun icon(painter: Painter, description: String?, sizeDp: Float, tint: Long) {
        // sizeDp sets both the width and the height, so the icon is always square; this overload
        // takes no other modifier.
        Icon(painter, description, Modifier.size(sizeDp.dp), color(tint))
    }

    /** Text with a size in sp (0 keeps the style's), a weight and, when centered, centred lines. */
    @Composable
    @JvmStatic
    fun styledText(text: String, modifier: Modifier?, color: Long, fontSizeSp: Float, weight: FontWeight?, centered: Boolean) {
        // For example, fontSizeSp 14 gives 14.sp, while 0 or a negative value gives
        // TextUnit.Unspecified and the size comes from the style; a centered value of false passes
        // no alignment.
        Text(
            text, modifier ?: Modifier, color(color), fontSize = if (fontSizeSp > 0f) fontSizeSp.sp else TextUnit.Unspecified,
            fontWeight = weight, textAlign = if (centered) TextAlign.Center else null,
        )
    }

    @Composable
    @JvmStatic
    fun icon(painter: Painter, description: String?, modifier: Modifier, tint: Long) {
        Icon(painter, description, modifier, color(tint))
    }

    @Composable
    @JvmStatic
    fun progress(color: Long) {
        // No progress value is given, so the indicator spins without end.
        CircularProgressIndicator(color = color(color))
    }

    /** A filled button, or with a border an outlined one, in the given colours. */
    @Composable
    @JvmStatic
    fun button(onClick: () -> Unit, modifier: Modifier, shape: Shape, container: Long, content: Long, border: BorderStroke?, label: @Composable RowScope.() -> Unit) {
        val colors = ButtonDefaults.buttonColors(color(container), color(content))
        if (border == null) {
            Button(onClick, modifier, shape = shape, colors = colors, content = label)
        } else {
            OutlinedButton(onClick, modifier, shape = shape, colors = colors, border = border, content = label)
        }
    }

    @Composable
    @JvmStatic
    fun alertDialog(
        onDismiss: () -> Unit, confirm: @Composable () -> Unit, dismiss: @Composable () -> Unit,
        title: @Composable () -> Unit, text: @Composable () -> Unit, container: Long, textColor: Long,
    ) {
        // Both the title and the body text take textColor; the icon colour stays at its default.
        AlertDialog(
            onDismiss, confirm, dismissButton = dismiss, title = title, text = text,
            containerColor = color(container), titleContentColor = color(textColor), textContentColor = color(textColor),
        )
    }

    @Composable
    @JvmStatic
    fun textButton(onClick: () -> Unit, label: String) {
        TextButton(onClick) { Text(label) }
    }

    @Composable
    @JvmStatic
    fun divider(modifier: Modifier) {
        HorizontalDivider(modifier)
    }

    /**
     * A nonzero value must be the packed bits that Color.value holds (for sRGB, the ARGB sits in
     * the upper 32 bits); 0 always means Unspecified, never the packed value 0.
     */
    private fun color(value: Long) = if (value == 0L) Color.Unspecified else Color(value.toULong())
}
