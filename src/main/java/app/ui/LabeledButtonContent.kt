/*
 * Draws a label in one of four layouts picked by mode: a warning row inside a column, plain
 * semibold size-17 text in a row for modes 1 and 2, or text that fills the row's free width
 * followed by a dark grey icon. Every mode first runs the same skip test and emits content only
 * when recomposition can't be skipped.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import app.compose.ComposerCalls
import app.util4.WarningRow

/**
 * label is the only content input. mode fixes both the expected scope type, ColumnScope for mode 0
 * and RowScope for the rest, and the layout.
 */
class LabeledButtonContent(
    val label: String,
    val mode: Int,
) : (Any?, Any?, Any?) -> Any? {
    override fun invoke(scope: Any?, composerArg: Any?, changedArg: Any?): Any? {
        val r = Unit
        when (mode) {
            0 -> {
                val columnScope = scope as ColumnScope
                val composer = composerArg as Composer
                val changed = (changedArg as Number).toInt()
                // Bits 16 and 1 are tested together. Changed 16 leaves 16 after the mask, so the
                // group is skipped when the composer allows it, while 17 or 0 always redraw.
                if ((changed and 17) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    WarningRow(label, composer, 6)
                }
                return r
            }
            1 -> {
                val rowScope = scope as RowScope
                val composer = composerArg as Composer
                val changed = (changedArg as Number).toInt()
                if ((changed and 17) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val fontSize = 17f
                    val fontWeight = FontWeight.SemiBold
                    ComposerCalls.text(label, null, 0L, fontSize, fontWeight, false, composer, 0)
                }
                return r
            }
            2 -> {
                val rowScope = scope as RowScope
                val composer = composerArg as Composer
                val changed = (changedArg as Number).toInt()
                if ((changed and 17) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val fontSize = 17f
                    val fontWeight = FontWeight.SemiBold
                    ComposerCalls.text(label, null, 0L, fontSize, fontWeight, false, composer, 0)
                }
                return r
            }
            else -> {
                val rowScope = scope as RowScope
                val composer = composerArg as Composer
                val changed = (changedArg as Number).toInt()
                if ((17 and changed) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Row holding the weighted label followed by an icon
                    val verticalAlignment = Alignment.Bottom
                    val modifier = Modifier
                    // The row measure policy lines children up from the start and aligns them to
                    // the bottom. startNode opens a layout node that endNode closes, so the two
                    // calls must stay paired.
                    val measurePolicy = ComposerCalls.rowPolicy(Arrangement.Start, verticalAlignment, composer, 48)
                    ComposerCalls.startNode(composer, measurePolicy, modifier)
                    if (!(1.0f > 0.0)) {
                        throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
                    }
                    // Weight 1 with fill set makes the text take all the width left after the icon
                    // is measured, which pushes the icon to the end of the row.
                    val weight = with(rowScope) { Modifier.weight(1.0f, true) }
                    ComposerCalls.text(label, weight, 0L, 0f, null, false, composer, 0)
                    val painter = ComposerCalls.painter(2131165482, composer)
                    val color = Color.DarkGray.value.toLong()
                    // The icon is tinted with the same colour in SrcIn mode (Icon's tint).
                    ComposerCalls.icon(painter, "", Modifier, color, composer, 0)
                    composer.endNode()
                }
                return r
            }
        }
    }
}
