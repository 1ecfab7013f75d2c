package app.announcement

import F.f0_2
import F.t_2
import H.j_2
import R.k0_2
import U.o_2
import androidx.compose.foundation.layout.FillElement
import app.components.RepairComponents
import app.repair.FetchMode
import app.repair.RepairUploadDecision
import app.theme.ThemeState
import app.ui.BookComposables
import app.ui.OptionScreenContent
import tw.zallevia.voler.fragments.BookSeriesFragment
import tw.zallevia.voler.fragments.OptionFragment
import java.text.DecimalFormat

/**
 * One instance renders one content block. launchId picks the branch in invoke, and target is cast
 * to the type that branch expects: Presentation, BookSeriesFragment, OptionFragment,
 * RepairUploadDecision, Function0 or c0.a_2. Any launchId other than 0 to 4 runs the last branch.
 */
class ComposeContentLambda(
    @JvmField val target: Any?,
    @JvmField val launchId: Int,
) : (Any?, Any?, Any?) -> Any? {
    /**
     * In every branch p2 must be an o_2 and p3 a Number. A wrong type for p1 or target throws
     * ClassCastException, and the result is always Unit.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val companion = g0.l_2.b
        val captured = target

        when (this.launchId) {
            0 -> {
                p1 as f0_2
                val composer = p2 as o_2
                val changed = (p3 as Number).toInt()
                // Emission is skipped only when changed has bit 4 set and bit 0 clear and
                // composer.z() is true. With changed = 16 the mask gives 16, so it may skip; with
                // 17 the mask gives 17, so it always emits.
                if ((changed and 0x11) == 16 && composer.z()) {
                    composer.N()
                } else {
                    val buttonLabel = (captured as Presentation).blockExitLabel
                    // A null blockExitLabel falls back to the fixed label text.
                    k0_2.b(
                        buttonLabel ?: "我知道了", null, 0L, Y2.g_2.J(17), null, 0L, null, null,
                        0L, 0, false, 0, 0, null, composer, 3072, 0, 131062
                    )
                }
            }
            1 -> {
                p1 as j_2
                val composer = p2 as o_2
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.z()) {
                    composer.N()
                } else {
                    val fillMaxSize: FillElement = androidx.compose.foundation.layout.c_2.a
                    val fragment = captured as BookSeriesFragment
                    // selectedIndex.value must be a non-null Number. The "#,###" pattern groups
                    // thousands, so 12345 shows as "共 12,345 本" and 0 shows as "共 0 本".
                    k0_2.b(
                        "共 ${DecimalFormat("#,###").format((fragment.selectedIndex.value as Number).toInt())} 本",
                        fillMaxSize, 0L, 0L, null, 0L, null, Z0.g_2(3), 0L, 0, false, 0, 0, null, composer,
                        48, 0, 130556
                    )
                }
            }
            2 -> {
                p1 as t_2
                val composer = p2 as o_2
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.z()) {
                    composer.N()
                } else {
                    val modifier = androidx.compose.foundation.layout.b_2.f(companion, 20f, 5f)
                        .d(androidx.compose.foundation.layout.c_2.a)
                    // Emits a column layout node and fills in its measure policy, locals and modifier
                    val measurePolicy = F.q_2.a(F.h_2.c, g0.b_2.o, composer, 0)
                    val compositeKeyHash = composer.P_2
                    val localMap = composer.m()
                    val materialized = g0.a_2.c(composer, modifier)
                    val nodeFactory = F0.g_2.b
                    // This composer.V() is paired with the composer.q(true) at the end of the
                    // branch, and the row below is emitted between the two.
                    composer.V()
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.e0()
                    }
                    U.d_2.P(composer, F0.g_2.f, measurePolicy)
                    U.d_2.P(composer, F0.g_2.e, localMap)
                    val setCompositeKeyHash = F0.g_2.g
                    if (composer.O || composer.I() != compositeKeyHash) {
                        kotlin.reflect.jvm.internal.impl.types.a_2.o(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
                    }
                    U.d_2.P(composer, F0.g_2.d, materialized)
                    val fragment = captured as OptionFragment
                    val content = c0.f_2.b(1469720621, OptionScreenContent(fragment, 0), composer)
                    // The row content is wrapped under the fixed key 1469720621 and emitted before
                    // composer.q(true), so it belongs to this column.
                    fragment.showSettingRow(2131165408, null, content, BookComposables.trailingContent, composer, 3456, 2)
                    composer.q(true)
                }
            }
            3 -> {
                p1 as t_2
                val composer = p2 as o_2
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.z()) {
                    composer.N()
                } else {
                    val level = FetchMode.WARNING
                    val decision = captured as RepairUploadDecision
                    // The warning text is emitted first, ahead of the block listing
                    // decision.lossLines.
                    RepairComponents.ShowWarning(
                        "目前無法把部分資料上傳到伺服器，可能是網路不穩定。建議選擇「稍後再試」，等網路穩定時再修復一次，資料會保留在裝置上。",
                        composer, 6
                    )
                    val themeMode = ThemeState.mode
                    // The block colour depends only on the WARNING level, never on decision.
                    val color = android.support.v4.media.session.a_2.v(level)
                    RepairComponents.RichTextBlock("尚未上傳", decision.lossLines, color, composer, 6)
                }
            }
            4 -> {
                val scope = p1 as f0_2
                val composer = p2 as o_2
                val changed = (p3 as Number).toInt()
                // When bits 1 and 2 of changed are both zero, dirty gains 4 if composer.f(scope)
                // is true and 2 otherwise. With changed = 16 that gives 20 or 18, and only 18
                // passes the 0x13 == 18 test, so a true composer.f always forces emission.
                val dirty = if ((6 and changed) == 0) changed or (if (composer.f(scope)) 4 else 2) else changed
                if ((dirty and 0x13) == 18 && composer.z()) {
                    composer.N()
                } else {
                    RepairComponents.ShowClickableButton("關閉", true, scope.a(), 0L, captured as Function0<*>, composer, 54, 8)
                }
            }
            else -> {
                p1 as t_2
                val composer = p2 as o_2
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.z()) {
                    composer.N()
                } else {
                    val modifier = androidx.compose.foundation.layout.b_2.f(companion, 20f, 5f)
                        .d(androidx.compose.foundation.layout.c_2.a)
                    // Emits a column layout node and fills in its measure policy, locals and modifier
                    val measurePolicy = F.q_2.a(F.h_2.c, g0.b_2.o, composer, 0)
                    val compositeKeyHash = composer.P_2
                    val localMap = composer.m()
                    val materialized = g0.a_2.c(composer, modifier)
                    val nodeFactory = F0.g_2.b
                    composer.V()
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.e0()
                    }
                    U.d_2.P(composer, F0.g_2.f, measurePolicy)
                    U.d_2.P(composer, F0.g_2.e, localMap)
                    val setCompositeKeyHash = F0.g_2.g
                    if (composer.O || composer.I() != compositeKeyHash) {
                        kotlin.reflect.jvm.internal.impl.types.a_2.o(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
                    }
                    U.d_2.P(composer, F0.g_2.d, materialized)
                    (captured as c0.a_2).invoke(composer, 0)
                    composer.q(true)
                }
            }
        }

        return Unit
    }
}
