package app.ui

import android.graphics.PorterDuffColorFilter
import android.os.Build

import androidx.compose.foundation.layout.LayoutWeightElement

import app.compose.Components
import app.repair.RepairPageStyle

/**
 * Mode 0 shows label as a page message. Modes 1 and 2 make the same text call with the same
 * arguments. Any other mode draws a row with the label filling the spare width, followed by an
 * icon.
 */
class LabeledButtonContent(
    val label: String,
    val mode: Int,
) : d6.q_2 {
    override fun invoke(scope: Any?, composerArg: Any?, changedArg: Any?): Any? {
        val r = O5.r.a
        when (mode) {
            0 -> {
                val columnScope = scope as F.t_2
                val composer = composerArg as U.o_2
                val changed = (changedArg as Number).toInt()
                if ((changed and 17) == 16 && composer.z()) {
                    composer.N()
                } else {
                    val style = RepairPageStyle.NORMAL
                    Components.PageMessage(label, composer, 6)
                }
                return r
            }
            1 -> {
                val rowScope = scope as F.f0_2
                val composer = composerArg as U.o_2
                val changed = (changedArg as Number).toInt()
                if ((changed and 17) == 16 && composer.z()) {
                    composer.N()
                } else {
                    val fontSize = Y2.g_2.J(17)
                    val fontWeight = T0.k.h
                    R.k0_2.b(label, null, 0L, fontSize, fontWeight, 0L, null, null, 0L, 0, false, 1, 0, null, composer, 199680, 3072, 122838)
                }
                return r
            }
            2 -> {
                val rowScope = scope as F.f0_2
                val composer = composerArg as U.o_2
                val changed = (changedArg as Number).toInt()
                if ((changed and 17) == 16 && composer.z()) {
                    composer.N()
                } else {
                    val fontSize = Y2.g_2.J(17)
                    val fontWeight = T0.k.h
                    R.k0_2.b(label, null, 0L, fontSize, fontWeight, 0L, null, null, 0L, 0, false, 1, 0, null, composer, 199680, 3072, 122838)
                }
                return r
            }
            else -> {
                val rowScope = scope as F.f0_2
                val composer = composerArg as U.o_2
                val changed = (changedArg as Number).toInt()
                if ((17 and changed) == 16 && composer.z()) {
                    composer.N()
                } else {
                    // Row holding the weighted label followed by an icon
                    val verticalAlignment = g0.b_2.n
                    val modifier = g0.l_2.b
                    val measurePolicy = F.c0_2.b(F.h_2.a, verticalAlignment, composer, 48)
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
                    // The weight is the constant 1.0f, so this never throws. It would throw only
                    // if the weight were changed to zero or below.
                    if (!(1.0f > 0.0)) {
                        throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
                    }
                    // Weight 1.0 with fill true gives the label all width left over after the
                    // icon, which keeps the icon at the row's end.
                    val weight = LayoutWeightElement(1.0f, true)
                    val textStyle = (composer.k(R.q0_2.a) as R.p0_2).j
                    R.k0_2.b(label, weight, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, textStyle, composer, 0, 0, 65532)
                    val painter = androidx.room.L_2.y(2131165482, composer, 0)
                    val color = n0.v_2.c
                    // The tint filter is built differently by SDK level: API 29 and up take one
                    // path, older versions use a PorterDuffColorFilter made from the same color
                    // and mode.
                    T4.b_2.a(
                        painter, "", null, null, null, 0.0f,
                        n0.n_2(
                            color, 5,
                            if (Build.VERSION.SDK_INT >= 29) n0.p_2.a.a(color, 5)
                            else PorterDuffColorFilter(n0.I_2.z(color), n0.I_2.B(5))
                        ),
                        composer, 1572912, 60
                    )
                    composer.q(true)
                }
                return r
            }
        }
    }
}
