/*
 * Draws a repair completion report in Compose, with kind choosing the piece. The default kind lays
 * out two CardContainers followed by the rerun note. The first card's body is kind 0: a level icon
 * next to the headline and message. The second card's body is kind 1: a label and value column for
 * each report row. Each branch reads the Composer and change flags from its arguments, then either
 * emits its nodes or skips the group.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.binding.AppColors
import app.compose.ComposerCalls
import app.function.TernaryFunction
import app.repair.FetchMode
import app.repair.RepairCompletionReport
import app.util4.CardContainer

class RepairCardContent(
    val state: RepairCompletionReport,
    val kind: Int,
) : TernaryFunction {

    /**
     * Every branch returns Unit. The receiver is read into a local but not otherwise used.
     */
    override fun invoke(receiver: Any?, composerArg: Any?, changedArg: Any?): Any {
        when (kind) {
            0 -> {
                val column = receiver
                val composer = composerArg as Composer
                val flags = (changedArg as Number).toInt()
                // Content is skipped only when flags masked with 17 equals 16 and composer.skipping is
                // true.
                if ((flags and 17) != 16 || !composer.skipping) {
                    // The bare Modifier is the modifier for both nodes and the base for the icon's
                    // 28dp size.
                    val entry = Modifier
                    val boxMeasurePolicy = ComposerCalls.rowPolicy(
                        Arrangement.Start,
                        Alignment.CenterVertically,
                        composer,
                        48,
                    )
                    ComposerCalls.startNode(composer, boxMeasurePolicy, entry)
                    // The level is carried over by enum name, so state.level's name must also
                    // exist in FetchMode, or valueOf throws IllegalArgumentException.
                    val level = FetchMode.valueOf(state.level.name)
                    val painter = ComposerCalls.painter(
                        levelIcon(level),
                        composer,
                    )
                    val description = level.label
                    // The colour's raw value is converted to Long, the form ComposerCalls.icon
                    // takes for its tint.
                    val tint = levelColor(level).value.toLong()
                    ComposerCalls.icon(
                        painter,
                        description,
                        entry.size(28.dp),
                        tint,
                        composer,
                        0,
                    )
                    ComposerCalls.spacer(Modifier.width(12.dp), composer)
                    // A column nested in the row stacks the headline over the message with 6dp
                    // between them.
                    val rowMeasurePolicy = ComposerCalls.columnPolicy(
                        Arrangement.spacedBy(6.dp),
                        Alignment.Start,
                        composer,
                        6,
                    )
                    ComposerCalls.startNode(composer, rowMeasurePolicy, entry)
                    ComposerCalls.text(
                        state.headline,
                        null,
                        AppColors.textPrimary,
                        22f,
                        FontWeight.Bold,
                        false,
                        composer,
                        0,
                    )
                    ComposerCalls.text(
                        state.message,
                        null,
                        AppColors.textSecondary,
                        16f,
                        null,
                        false,
                        composer,
                        0,
                    )
                    // The first endNode closes the text column and the second closes the row,
                    // mirroring the two startNode calls in reverse.
                    composer.endNode()
                    composer.endNode()
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            1 -> {
                val column = receiver
                val composer = composerArg as Composer
                val flags = (changedArg as Number).toInt()
                if ((flags and 17) != 16 || !composer.skipping) {
                    // Each row gets its own column with 2dp spacing. An empty rows list leaves the
                    // card with no content.
                    for (row in state.rows) {
                        val entry = Modifier
                        val rowMeasurePolicy = ComposerCalls.columnPolicy(
                            Arrangement.spacedBy(2.dp),
                            Alignment.Start,
                            composer,
                            6,
                        )
                        ComposerCalls.startNode(composer, rowMeasurePolicy, entry)
                        ComposerCalls.text(
                            row.label,
                            null,
                            AppColors.textSecondary,
                            14f,
                            null,
                            false,
                            composer,
                            0,
                        )
                        ComposerCalls.text(
                            row.value,
                            null,
                            if (row.isAttention) {
                                levelColor(FetchMode.WARNING).value.toLong()
                            } else {
                                AppColors.textPrimary
                            },
                            16f,
                            FontWeight.Medium,
                            false,
                            composer,
                            0,
                        )
                        // The column is closed inside the loop, so the rows' columns are siblings
                        // rather than nested.
                        composer.endNode()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            else -> {
                val column = receiver
                val composer = composerArg as Composer
                val flags = (changedArg as Number).toInt()
                if ((flags and 17) != 16 || !composer.skipping) {
                    // Each card's body is a new RepairCardContent with the same state, so both
                    // cards read from one report.
                    CardContainer(
                        composableLambda(
                            composer,
                            -2044642360,
                            true,
                            RepairCardContent(state, 0),
                        ),
                        composer,
                        6,
                    )
                    CardContainer(
                        composableLambda(
                            composer,
                            -450565455,
                            true,
                            RepairCardContent(state, 1),
                        ),
                        composer,
                        6,
                    )
                    // The rerun note sits below both cards, outside any container.
                    ComposerCalls.text(
                        state.rerunNote,
                        null,
                        AppColors.textSecondary,
                        14f,
                        null,
                        false,
                        composer,
                        0,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
