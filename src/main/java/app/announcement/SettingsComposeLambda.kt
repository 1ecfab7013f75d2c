package app.announcement

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import app.compose.ComposerCalls
import app.sync.SyncPrefs
import app.util4.ActionButton
import tw.zallevia.voler.fragments.BookPublisherFragment
import java.text.DecimalFormat
import java.text.Format

/**
 * launchId picks the branch, and target and extra hold the values that branch casts. Ids other
 * than 0, 1 and 2 run the last branch.
 */
class SettingsComposeLambda : (Any?, Any?, Any?) -> Any? {
    @JvmField val launchId: Int
    @JvmField val target: Any?
    @JvmField val extra: Any?

    constructor(extra: Function0<*>, target: Function0<*>) {
        this.launchId = 3
        this.extra = extra
        this.target = target
    }

    constructor(launchId: Int, target: Any?, extra: Any?) {
        this.launchId = launchId
        this.target = target
        this.extra = extra
    }

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (this.launchId) {
            0 -> {
                val scope = p1 as BoxWithConstraintsScope
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                // The same dirty rule as elsewhere applies. With changed = 16 a true
                // composer.changed(scope) gives 20 and forces emission, while a false one gives 18,
                // which may skip.
                val dirty = if ((changed and 6) == 0) changed or (if (composer.changed(scope)) 4 else 2) else changed
                if ((dirty and 0x13) == 18 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val minHeight = 160.dp
                    val constraints = scope.constraints
                    val maxHeightDp: Float
                    // When the height is unbounded, it is taken as infinite, so 45% of it is also
                    // infinite and always beats the 160 floor.
                    if (constraints.hasBoundedHeight) {
                        maxHeightDp = scope.maxHeight.value
                    } else {
                        maxHeightDp = Float.POSITIVE_INFINITY
                    }
                    // For a max height of 400 this gives 180, which is used. For 300 it gives 135,
                    // which is below 160, so 160 is used.
                    val proportionalHeight = Dp(maxHeightDp * 0.45f)
                    // The scrolling text is 45% of the available height, but never lower than 160
                    val textSectionHeight = if (minHeight.compareTo(proportionalHeight) < 0) proportionalHeight else minHeight
                    val modifier = Modifier.padding(24.dp, 40.dp)
                    val height = textSectionHeight.value
                    val onConfirm = extra as Function0<Unit>
                    // target must be a Presentation, and extra must be a Function0 that is passed
                    // on as the card's confirm callback.
                    ComposerCalls.announcementCard(target as Presentation, height, onConfirm, modifier, composer, 0)
                }
            }
            1 -> {
                p1 as ColumnScope
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val companion = Modifier
                    val columnModifier = companion.padding(20.dp, 12.dp)
                    // Column node holding the switch row, a divider and the description
                    val columnPolicy = ComposerCalls.columnPolicy(Arrangement.Top, Alignment.Start, composer, 0)
                    ComposerCalls.startNode(composer, columnPolicy, columnModifier)
                    val centerVertically = Alignment.CenterVertically
                    val fillMaxSize = Modifier.fillMaxWidth()
                    // Row node with the title and the switch
                    val rowPolicy = ComposerCalls.rowPolicy(Arrangement.Start, centerVertically, composer, 48)
                    ComposerCalls.startNode(composer, rowPolicy, fillMaxSize)
                    val typography = ComposerCalls.typography(composer)
                    val titleStyle = typography.bodyLarge
                    ComposerCalls.styledText(
                        "閱讀相容性模式", with(ComposerCalls.ROW_SCOPE) { Modifier.weight(1.0f, true) }, 0L,
                        titleStyle, composer, 6
                    )
                    // extra must be a MutableState whose value is a Boolean, and that value
                    // becomes the switch's checked state.
                    val checkedState = extra as MutableState<Boolean>
                    val checked = checkedState.value
                    composer.startReplaceGroup(466771625)
                    val syncPrefs = target as SyncPrefs
                    val prefsChanged = composer.changed(syncPrefs)
                    var onCheckedChange = composer.rememberedValue()
                    // A new ActionDispatcher (kind 5) is built and stored only when syncPrefs
                    // changed or nothing is stored yet. Otherwise the stored callback is reused,
                    // so the same instance survives repeated runs.
                    if (prefsChanged || onCheckedChange == Composer.Empty) {
                        onCheckedChange = ActionDispatcher(5, syncPrefs, checkedState)
                        composer.updateRememberedValue(onCheckedChange)
                    }
                    val onChange = onCheckedChange as Function1<Boolean, Unit>
                    composer.endReplaceGroup()
                    ComposerCalls.switchButton(checked, onChange, composer)
                    // This endNode pairs with the row's start and comes before the divider and
                    // description, so those two are emitted into the column. The final endNode
                    // pairs with the column's start.
                    composer.endNode()
                    ComposerCalls.divider(companion.padding(vertical = 8.dp), composer)
                    val bodyStyle = typography.bodySmall
                    ComposerCalls.styledText(
                        "針對部分裝置的 EPUB 閱讀異常進行調整，可改善翻頁、頁碼顯示或閱讀定位問題。\n建議在客服協助下啟用，開啟後需重新開啟書籍才會生效。",
                        null, Color.Gray.value.toLong(), bodyStyle, composer, 0
                    )
                    composer.endNode()
                }
            }
            2 -> {
                p1 as LazyGridItemScope
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val fillMaxSize = Modifier.fillMaxWidth()
                    val builder = StringBuilder("共 ")
                    val format: Format = DecimalFormat("#,###")
                    // total.value may be null, and then the count is the paged items' loaded count.
                    // A count of 1234 shows as "共 1,234 本".
                    val value = (target as BookPublisherFragment).total.value
                    ComposerCalls.text(
                        builder.append(format.format(value ?: (extra as LazyPagingItems<*>).itemCount))
                            .append(" 本").toString(), fillMaxSize, 0L, 0f,
                        null, true, composer, 0
                    )
                }
            }
            else -> {
                val scope = p1 as RowScope
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                val dirty = if ((changed and 6) == 0) changed or (if (composer.changed(scope)) 4 else 2) else changed
                if ((dirty and 0x13) == 18 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Cancel is emitted before start, and both take an equal weight. The second
                    // argument is false for cancel and true for start.
                    ActionButton("取消", false, with(scope) { Modifier.weight(1f) }, 0L, extra as Function0<Unit>, composer, 54, 8)
                    ActionButton("開始修復", true, with(scope) { Modifier.weight(1f) }, 0L, target as Function0<Unit>, composer, 54, 8)
                }
            }
        }
        return Unit
    }
}
