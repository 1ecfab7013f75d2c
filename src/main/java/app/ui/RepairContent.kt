/*
 * Draws a repair confirmation from a RepairConfirmation through direct Composer calls, acting as a
 * composable lambda that takes scope, composer and changed flags. Kind 0 draws a row with a fixed
 * abnormal-status icon beside the warning texts. Any other kind draws the page: it nests a kind 0
 * instance in a CardContainer when warnings exist, then shows the intro, the item lists and fixed
 * notes. Each path skips to the group end when the flags report no change and the composer is
 * skipping. Each startReplaceGroup is matched by endReplaceGroup, and each ComposerCalls.startNode
 * by c.endNode.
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
import app.repair.FetchMode
import app.repair.RepairConfirmation
import app.util4.CardContainer
import app.util4.RichTextBlock

/**
 * repairState is only read here, and kind chooses card or page once, at construction.
 */
class RepairContent(
    val repairState: RepairConfirmation,
    val kind: Int
) : (Any?, Any?, Any?) -> Any {
    /**
     * scope is not used; composer must be a Composer and changed a Number, or the casts throw.
     */
    override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any {
        val c = composer as Composer
        val changedFlags = (changed as Number).toInt()
        when (kind) {
            0 -> repairCard(c, changedFlags)
            else -> repairPage(c, changedFlags)
        }
        return Unit
    }

    private fun repairCard(c: Composer, changedFlags: Int) {
        // Worked flags: changed = 16 gives 16 and 0x11 = 16, so when c.skipping is true the body is
        // replaced by c.skipToGroupEnd(). Changed = 17 gives 17 and always draws.
        if ((changedFlags and 0x11) == 16 && c.skipping) {
            c.skipToGroupEnd()
        } else {
            val rowAlignment = Alignment.CenterVertically
            val baseModifier = Modifier
            // Outer layout node: measure policy, composition locals, key hash and modifier
            val rowPolicy = ComposerCalls.rowPolicy(Arrangement.Start, rowAlignment, c, 48)
            ComposerCalls.startNode(c, rowPolicy, baseModifier)
            // The status is fixed, so the icon, its tint and its content description never change
            // with repairState.
            val status = FetchMode.ABNORMAL
            val icon = ComposerCalls.painter(levelIcon(status), c)
            // Color.value is an unsigned packed value; toLong keeps the same bits for the Long
            // parameter.
            val iconTint = levelColor(status).value.toLong()
            ComposerCalls.icon(icon, "異常", baseModifier.size(24.dp), iconTint, c, 0)
            ComposerCalls.spacer(Modifier.width(10.dp), c)
            // Inner layout node holding the items to repair
            val columnPolicy = ComposerCalls.columnPolicy(Arrangement.spacedBy(6.dp), Alignment.Start, c, 6)
            ComposerCalls.startNode(c, columnPolicy, baseModifier)
            // This group is closed by c.endReplaceGroup() after the loop, even when warnings is empty
            // and nothing is drawn.
            c.startReplaceGroup(-983861981)
            // Each warning becomes one 16f medium-weight text, in list order.
            for (item in repairState.warnings) {
                ComposerCalls.text(
                    item, null, AppColors.textPrimary, 16f, FontWeight.Medium, false, c, 0
                )
            }
            c.endReplaceGroup()
            // These close the inner node and then the outer one, matching the two c.startReusableNode() openings
            // in reverse order.
            c.endNode()
            c.endNode()
        }
    }

    private fun repairPage(c: Composer, changedFlags: Int) {
        // Same skip test as repairCard, so an unchanged page emits nothing new.
        if ((changedFlags and 0x11) == 16 && c.skipping) {
            c.skipToGroupEnd()
        } else {
            // Each conditional block has its own replace group with a fixed key, so the groups
            // after it keep their place whether or not the block emits.
            c.startReplaceGroup(-1808801472)
            if (repairState.warnings.isNotEmpty()) {
                // The lambda is a new RepairContent with kind 0, so repairCard draws inside the
                // container; with no warnings neither the container nor the card appears.
                CardContainer(composableLambda(c, 1897758658, true, RepairContent(repairState, 0)), c, 6)
            }
            c.endReplaceGroup()
            ComposerCalls.text(
                repairState.intro, null, AppColors.textPrimary, 17f, null, false, c, 0
            )
            c.startReplaceGroup(-1808777829)
            if (repairState.repairItems.isNotEmpty()) {
                // The heading and list appear only when there is at least one repair item.
                RichTextBlock("要修復的項目", repairState.repairItems, AppColors.textAccent, c, 390)
            }
            c.endReplaceGroup()
            c.startReplaceGroup(-1808771860)
            // A null note emits nothing, but the group is still closed below.
            repairState.otherIssuesNote?.let { note ->
                ComposerCalls.text(
                    note, null, AppColors.textSecondary, 14f, null, false, c, 0
                )
            }
            c.endReplaceGroup()
            // RichTextBlock is called for willDo and willNotDo whether or not they are empty,
            // unlike repairItems.
            RichTextBlock("修復會", repairState.willDo, AppColors.textAccent, c, 390)
            // willNotDo takes its color from the NORMAL level rather than textAccent, and passes 6
            // as flags instead of 390.
            RichTextBlock(
                "修復不會",
                repairState.willNotDo,
                levelColor(FetchMode.NORMAL).value.toLong(),
                c,
                6
            )
            // Fixed closing text, shown on every page regardless of repairState.
            ComposerCalls.text(
                "修復通常只需要幾秒鐘，完成前無法開啟書籍。", null, AppColors.textSecondary, 14f, null, false, c, 0
            )
        }
    }
}
