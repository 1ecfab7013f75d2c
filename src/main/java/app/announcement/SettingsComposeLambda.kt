package app.announcement

import F.f0_2
import F.t_2
import H.j_2
import R.k0_2
import U.o_2
import androidx.compose.foundation.layout.FillElement
import androidx.compose.foundation.layout.LayoutWeightElement
import app.components.RepairComponents
import app.sync.SyncPrefs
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
                val scope = p1 as F.p_2
                val composer = p2 as o_2
                val changed = (p3 as Number).toInt()
                // The same dirty rule as elsewhere applies. With changed = 16 a true
                // composer.f(scope) gives 20 and forces emission, while a false one gives 18,
                // which may skip.
                val dirty = if ((changed and 6) == 0) changed or (if (composer.f(scope)) 4 else 2) else changed
                if ((dirty and 0x13) == 18 && composer.z()) {
                    composer.N()
                } else {
                    val minWidth = a1.e_2(160f)
                    val constraints = scope.b
                    val maxWidthDp: Float
                    // When a1.a_2.c(constraints) is false, the width is taken as infinite, so 45%
                    // of it is also infinite and always beats the 160 floor.
                    if (a1.a_2.c(constraints)) {
                        val maxWidth = a1.a_2.g(constraints)
                        maxWidthDp = scope.a.D(maxWidth)
                    } else {
                        maxWidthDp = Float.POSITIVE_INFINITY
                    }
                    // For a max width of 400 this gives 180, which is used. For 300 it gives 135,
                    // which is below 160, so 160 is used.
                    val proportionalWidth = a1.e_2(maxWidthDp * 0.45f)
                    // Text section is 45% of the available width, but never narrower than 160
                    val textSectionWidth = if (minWidth.compareTo(proportionalWidth) < 0) proportionalWidth else minWidth
                    val announcementUi = AnnouncementUi
                    val modifier = androidx.compose.foundation.layout.b_2.f(g0.l_2.b, 24f, 40f)
                    val width = textSectionWidth.c
                    val onDismiss = extra as Function0<*>
                    // target must be a Presentation, and extra must be a Function0 that is passed
                    // on as the dismiss callback.
                    announcementUi.AnnouncementText(target as Presentation, width, onDismiss, modifier, composer, 27648)
                }
            }
            1 -> {
                p1 as t_2
                val composer = p2 as o_2
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.z()) {
                    composer.N()
                } else {
                    val companion = g0.l_2.b
                    val columnModifier = androidx.compose.foundation.layout.b_2.f(companion, 20f, 12f)
                    // Column node holding the switch row, a divider and the description
                    val columnPolicy = F.q_2.a(F.h_2.c, g0.b_2.o, composer, 0)
                    val columnHash = composer.P_2
                    val columnLocalMap = composer.m()
                    val columnMaterialized = g0.a_2.c(composer, columnModifier)
                    val nodeFactory = F0.g_2.b
                    composer.V()
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.e0()
                    }
                    val setMeasurePolicy = F0.g_2.f
                    U.d_2.P(composer, setMeasurePolicy, columnPolicy)
                    val setLocalMap = F0.g_2.e
                    U.d_2.P(composer, setLocalMap, columnLocalMap)
                    val setCompositeKeyHash = F0.g_2.g
                    if (composer.O || composer.I() != columnHash) {
                        kotlin.reflect.jvm.internal.impl.types.a_2.o(columnHash, composer, columnHash, setCompositeKeyHash)
                    }
                    val setModifier = F0.g_2.d
                    U.d_2.P(composer, setModifier, columnMaterialized)
                    val centerVertically = g0.b_2.n
                    val fillMaxSize: FillElement = androidx.compose.foundation.layout.c_2.a
                    // Row node with the title and the switch
                    val rowPolicy = F.c0_2.b(F.h_2.a, centerVertically, composer, 48)
                    val rowHash = composer.P_2
                    val rowLocalMap = composer.m()
                    val rowMaterialized = g0.a_2.c(composer, fillMaxSize)
                    composer.V()
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.e0()
                    }
                    U.d_2.P(composer, setMeasurePolicy, rowPolicy)
                    U.d_2.P(composer, setLocalMap, rowLocalMap)
                    if (composer.O || composer.I() != rowHash) {
                        kotlin.reflect.jvm.internal.impl.types.a_2.o(rowHash, composer, rowHash, setCompositeKeyHash)
                    }
                    U.d_2.P(composer, setModifier, rowMaterialized)
                    val typography = R.q0_2.a
                    val titleStyle = (composer.k(typography) as R.p0_2).j
                    if (!(1.0f > 0.0)) {
                        throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
                    }
                    k0_2.b(
                        "閱讀相容性模式", LayoutWeightElement(1.0f, true), 0L,
                        0L, null, 0L, null, null, 0L, 0, false, 0, 0, titleStyle, composer, 6, 0, 65532
                    )
                    // extra must be a U.W_2 whose value is a Boolean, and that value becomes the
                    // switch's checked state.
                    val checkedState: U.O0_2 = extra as U.W_2
                    val checked = checkedState.value as Boolean
                    composer.S(466771625)
                    val syncPrefs = target as SyncPrefs
                    val prefsChanged = composer.f(syncPrefs)
                    var onCheckedChange = composer.I()
                    // A new ToggleAction is built and stored only when composer.f(syncPrefs) is
                    // true or the stored slot equals U.k.a. Otherwise the stored callback is
                    // reused, so the same instance survives repeated runs.
                    if (prefsChanged || onCheckedChange == U.k.a) {
                        onCheckedChange = ToggleAction(5, syncPrefs, checkedState)
                        composer.b0(onCheckedChange)
                    }
                    val onChange = onCheckedChange as Function1<*, *>
                    composer.q(false)
                    androidx.compose.material3.a_2.a(checked, onChange, null, false, null, composer, 0)
                    // This composer.q(true) pairs with the row's composer.V() and comes before the
                    // divider and description, so those two are emitted into the column. The final
                    // composer.q(true) pairs with the column's composer.V().
                    composer.q(true)
                    R.W_2.d(androidx.compose.foundation.layout.b_2.g(companion, 0f, 8f, 1), 0f, 0L, composer, 6, 6)
                    val bodyStyle = (composer.k(typography) as R.p0_2).l
                    k0_2.b(
                        "針對部分裝置的 EPUB 閱讀異常進行調整，可改善翻頁、頁碼顯示或閱讀定位問題。\n建議在客服協助下啟用，開啟後需重新開啟書籍才會生效。",
                        null, n0.v_2.c, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, bodyStyle, composer, 390, 0, 65530
                    )
                    composer.q(true)
                }
            }
            2 -> {
                p1 as j_2
                val composer = p2 as o_2
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.z()) {
                    composer.N()
                } else {
                    val fillMaxSize: FillElement = androidx.compose.foundation.layout.c_2.a
                    val builder = StringBuilder("共 ")
                    val format: Format = DecimalFormat("#,###")
                    // selectedItem.value may be null, and then the count comes from b() on extra's
                    // state value. A count of 1234 shows as "共 1,234 本".
                    val value = (target as BookPublisherFragment).selectedItem.value as Int?
                    k0_2.b(
                        builder.append(format.format(value ?: ((extra as h2.c_2).c.value as app.viewport2.B_2).b()))
                            .append(" 本").toString(), fillMaxSize, 0L, 0L,
                        null, 0L, null, Z0.g_2(3), 0L, 0, false, 0, 0, null, composer, 48, 0, 130556
                    )
                }
            }
            else -> {
                val scope = p1 as f0_2
                val composer = p2 as o_2
                val changed = (p3 as Number).toInt()
                val dirty = if ((changed and 6) == 0) changed or (if (composer.f(scope)) 4 else 2) else changed
                if ((dirty and 0x13) == 18 && composer.z()) {
                    composer.N()
                } else {
                    // Cancel is emitted before start, and both use scope.a(). The second argument
                    // is false for cancel and true for start.
                    RepairComponents.ShowClickableButton("取消", false, scope.a(), 0L, extra as Function0<*>, composer, 54, 8)
                    RepairComponents.ShowClickableButton("開始修復", true, scope.a(), 0L, target as Function0<*>, composer, 54, 8)
                }
            }
        }
        return Unit
    }
}
