package app.announcement

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.compose.ComposerCalls
import app.repair.FetchMode
import app.repair.RepairUploadDecision
import app.ui.BookComposables
import app.ui.OptionScreenContent
import app.ui.levelColor
import app.util4.ActionButton
import app.util4.RichTextBlock
import app.util4.WarningRow
import tw.zallevia.voler.fragments.BookSeriesFragment
import tw.zallevia.voler.fragments.OptionFragment
import java.text.DecimalFormat

/**
 * One instance renders one content block. launchId picks the branch in invoke, and target is cast
 * to the type that branch expects: Presentation, BookSeriesFragment, OptionFragment,
 * RepairUploadDecision, Function0 or a content lambda. Any launchId other than 0 to 4 runs the last branch.
 */
class ComposeContentLambda(
    @JvmField val target: Any?,
    @JvmField val launchId: Int,
) : (Any?, Any?, Any?) -> Any? {
    /**
     * In every branch p2 must be a Composer and p3 a Number. A wrong type for p1 or target throws
     * ClassCastException, and the result is always Unit.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val companion = Modifier
        val captured = target

        when (this.launchId) {
            0 -> {
                p1 as RowScope
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                // Emission is skipped only when changed has bit 4 set and bit 0 clear and
                // composer.skipping is true. With changed = 16 the mask gives 16, so it may skip; with
                // 17 the mask gives 17, so it always emits.
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val buttonLabel = (captured as Presentation).blockExitLabel
                    // A null blockExitLabel falls back to the fixed label text.
                    ComposerCalls.text(
                        buttonLabel ?: "我知道了", null, 0L, 17f, null, false,
                        composer, 0
                    )
                }
            }
            1 -> {
                p1 as LazyGridItemScope
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val fillMaxSize = Modifier.fillMaxWidth()
                    val fragment = captured as BookSeriesFragment
                    // totalCount is the series' book count. The "#,###" pattern groups
                    // thousands, so 12345 shows as "共 12,345 本" and 0 shows as "共 0 本".
                    ComposerCalls.text(
                        "共 ${DecimalFormat("#,###").format(fragment.totalCount)} 本",
                        fillMaxSize, 0L, 0f, null, true, composer,
                        0
                    )
                }
            }
            2 -> {
                p1 as ColumnScope
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val modifier = companion.padding(20.dp, 5.dp)
                        .then(Modifier.fillMaxWidth())
                    // Emits a column layout node and fills in its measure policy, locals and modifier
                    val measurePolicy = ComposerCalls.columnPolicy(Arrangement.Top, Alignment.Start, composer, 0)
                    ComposerCalls.startNode(composer, measurePolicy, modifier)
                    val fragment = captured as OptionFragment
                    val content = composableLambda(composer, 1469720621, true, OptionScreenContent(fragment, 0))
                    // The row content is wrapped under the fixed key 1469720621 and emitted before
                    // composer.endNode(), so it belongs to this column; its trailing content is empty.
                    ComposerCalls.settingRow(fragment, 2131165408, null, content, BookComposables.emptyContentLambda, composer, 3456, 2)
                    composer.endNode()
                }
            }
            3 -> {
                p1 as ColumnScope
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val level = FetchMode.WARNING
                    val decision = captured as RepairUploadDecision
                    // The warning text is emitted first, ahead of the block listing
                    // decision.lossLines.
                    WarningRow(
                        "目前無法把部分資料上傳到伺服器，可能是網路不穩定。建議選擇「稍後再試」，等網路穩定時再修復一次，資料會保留在裝置上。",
                        composer, 6
                    )
                    // The block colour depends only on the WARNING level, never on decision.
                    val color = levelColor(level).value.toLong()
                    RichTextBlock("尚未上傳", decision.lossLines, color, composer, 6)
                }
            }
            4 -> {
                val scope = p1 as RowScope
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                // When bits 1 and 2 of changed are both zero, dirty gains 4 if composer.changed(scope)
                // is true and 2 otherwise. With changed = 16 that gives 20 or 18, and only 18
                // passes the 0x13 == 18 test, so a true composer.f always forces emission.
                val dirty = if ((6 and changed) == 0) changed or (if (composer.changed(scope)) 4 else 2) else changed
                if ((dirty and 0x13) == 18 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    ActionButton("關閉", true, with(scope) { Modifier.weight(1f) }, 0L, captured as Function0<Unit>, composer, 54, 8)
                }
            }
            else -> {
                p1 as ColumnScope
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val modifier = companion.padding(20.dp, 5.dp)
                        .then(Modifier.fillMaxWidth())
                    // Emits a column layout node and fills in its measure policy, locals and modifier
                    val measurePolicy = ComposerCalls.columnPolicy(Arrangement.Top, Alignment.Start, composer, 0)
                    ComposerCalls.startNode(composer, measurePolicy, modifier)
                    (captured as Function2<Composer, Int, Unit>).invoke(composer, 0)
                    composer.endNode()
                }
            }
        }

        return Unit
    }
}
