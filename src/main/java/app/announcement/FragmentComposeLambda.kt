package app.announcement

import R.k0_2
import U.o_2
import androidx.compose.foundation.layout.LayoutWeightElement
import app.book.BookFileInfo
import app.book.DiagnosisUiState
import app.components.RepairComponents
import app.ui.BookFragmentAction
import app.ui.DiagnosisNavAction
import app.util.DeferredAction
import tw.zallevia.voler.fragments.BookFragment
import tw.zallevia.voler.fragments.DiagnosisFragment
import tw.zallevia.voler.fragments.DiagnosisReportFragment

/**
 * In this two-argument variant p1 is the composer and p2 a Number. launchId picks the branch, and
 * ids other than 0 to 4 run the last branch.
 */
class FragmentComposeLambda(
    @JvmField val launchId: Int,
    @JvmField val target: Any?,
    @JvmField val extra: Any?,
) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (this.launchId) {
            0 -> {
                val composer = p1 as o_2
                // The branch skips only when the low two bits of p2 equal 2 and composer.z() is
                // true. A value of 2 may skip, while 0 or 3 always emits.
                if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
                    composer.N()
                } else {
                    val announcementUi = AnnouncementUi
                    // Each callback is cached in its own keyed group, and both are rebuilt when
                    // composer.h(controller) reports a change. AnnouncementAction index 0 goes in
                    // as the confirm action and index 1 as the dismiss action.
                    composer.S(810615579)
                    val controller = extra as AnnouncementController
                    val controllerChanged = composer.h(controller)
                    var onConfirm = composer.I()
                    val empty = U.k.a
                    if (controllerChanged || onConfirm == empty) {
                        onConfirm = AnnouncementAction(controller, 0)
                        composer.b0(onConfirm)
                    }
                    val confirmAction = onConfirm as Function0<*>
                    composer.q(false)
                    composer.S(810616891)
                    val controllerChangedAgain = composer.h(controller)
                    var onDismiss = composer.I()
                    if (controllerChangedAgain || onDismiss == empty) {
                        onDismiss = AnnouncementAction(controller, 1)
                        composer.b0(onDismiss)
                    }
                    val dismissAction = onDismiss as Function0<*>
                    composer.q(false)
                    announcementUi.AnnouncementDialog(target as Presentation, confirmAction, dismissAction, composer, 3072)
                }
            }
            1 -> {
                val composer = p1 as o_2
                if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
                    composer.N()
                } else {
                    (target as BookFragment).ComposeTags(extra as List<*>, composer, 0)
                }
            }
            2 -> {
                val composer = p1 as o_2
                if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
                    composer.N()
                } else {
                    // The click callback is rebuilt only when composer.h(fragment) reports a
                    // change or the slot holds U.k.a. Otherwise the stored BookFragmentAction is
                    // reused.
                    composer.S(710195903)
                    val fragment = extra as BookFragment
                    val fragmentChanged = composer.h(fragment)
                    var onClick = composer.I()
                    if (fragmentChanged || onClick == U.k.a) {
                        onClick = BookFragmentAction(fragment, 1)
                        composer.b0(onClick)
                    }
                    val clickAction = onClick as Function0<*>
                    composer.q(false)
                    RepairComponents.ShowImageFromUrl(target as String, clickAction, composer, 0)
                }
            }
            3 -> {
                val composer = p1 as o_2
                if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
                    composer.N()
                } else {
                    // The two keyed groups cache DiagnosisNavAction 0 and 1, which are passed to
                    // ShowFlowState in that order.
                    composer.S(1586882293)
                    val fragment = extra as DiagnosisFragment
                    val fragmentChanged = composer.h(fragment)
                    var firstAction = composer.I()
                    val empty = U.k.a
                    if (fragmentChanged || firstAction == empty) {
                        firstAction = DiagnosisNavAction(fragment, 0)
                        composer.b0(firstAction)
                    }
                    val onFirst = firstAction as Function0<*>
                    composer.q(false)
                    composer.S(1586884073)
                    val fragmentChangedAgain = composer.h(fragment)
                    var secondAction = composer.I()
                    if (fragmentChangedAgain || secondAction == empty) {
                        secondAction = DiagnosisNavAction(fragment, 1)
                        composer.b0(secondAction)
                    }
                    val onSecond = secondAction as Function0<*>
                    composer.q(false)
                    RepairComponents.ShowFlowState(target as DiagnosisUiState, onFirst, onSecond, composer, 0)
                }
            }
            4 -> {
                val composer = p1 as o_2
                if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
                    composer.N()
                } else {
                    composer.S(-1086903788)
                    val fragment = extra as DiagnosisReportFragment
                    val fragmentChanged = composer.h(fragment)
                    val reportText = target as String
                    // Boolean `or` is not short-circuit, so composer.f(reportText) runs even when
                    // fragmentChanged is already true. The cached DeferredAction is rebuilt when
                    // either the fragment or the report text changes.
                    val anyChanged = fragmentChanged or composer.f(reportText)
                    var onAction = composer.I()
                    if (anyChanged || onAction == U.k.a) {
                        onAction = DeferredAction(10, fragment, reportText)
                        composer.b0(onAction)
                    }
                    val action = onAction as Function0<*>
                    composer.q(false)
                    androidx.room.L_2.b(reportText, action, composer, 0)
                }
            }
            else -> {
                val composer = p1 as o_2
                if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
                    composer.N()
                } else {
                    val rowModifier = androidx.compose.foundation.layout.b_2.f(
                        androidx.compose.foundation.layout.c_2.a,
                        20f, 16f
                    )
                    // Row node with the file title and its formatted size
                    val rowPolicy = F.c0_2.b(F.h_2.e, g0.b_2.n, composer, 54)
                    val compositeKeyHash = composer.P_2
                    val localMap = composer.m()
                    val materialized = g0.a_2.c(composer, rowModifier)
                    val nodeFactory = F0.g_2.b
                    composer.V()
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.e0()
                    }
                    U.d_2.P(composer, F0.g_2.f, rowPolicy)
                    U.d_2.P(composer, F0.g_2.e, localMap)
                    val setCompositeKeyHash = F0.g_2.g
                    if (composer.O || composer.I() != compositeKeyHash) {
                        kotlin.reflect.jvm.internal.impl.types.a_2.o(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
                    }
                    U.d_2.P(composer, F0.g_2.d, materialized)
                    // target must be a BookFileInfo, and extra must be a function that maps its
                    // sizeInBytes to a String.
                    val fileInfo = target as BookFileInfo
                    val title = fileInfo.title
                    val typography = R.q0_2.a
                    val titleStyle = (composer.k(typography) as R.p0_2).j
                    if (!(1.0f > 0.0)) {
                        throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
                    }
                    // Weight 1 with fill makes the title take the row width left over after the
                    // size text.
                    k0_2.b(
                        title, LayoutWeightElement(1.0f, true), 0L, 0L, null, 0L, null, null, 0L, 2, false, 1,
                        0, titleStyle, composer, 0, 3120, 55292
                    )
                    val size = fileInfo.sizeInBytes
                    @Suppress("UNCHECKED_CAST")
                    val sizeText = (extra as Function1<Any?, *>).invoke(size) as String
                    val captionStyle = (composer.k(typography) as R.p0_2).k
                    k0_2.b(sizeText, null, n0.v_2.c, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, captionStyle, composer, 384, 0, 65530)
                    // This pairs with the composer.V() that opened the row.
                    composer.q(true)
                }
            }
        }
        return Unit
    }
}
