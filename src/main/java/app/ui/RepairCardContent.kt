package app.ui

import app.common.CommonUi
import app.function.TernaryFunction
import app.repair.FetchMode
import app.repair.RepairCompletionReport
import app.theme.AppColors

/**
 * kind 0 draws the icon, headline and message. kind 1 draws the label and value rows. Any other
 * kind draws both cards followed by the rerun note.
 */
class RepairCardContent(
    val state: RepairCompletionReport,
    val kind: Int,
) : TernaryFunction {

    override fun invoke(receiver: Any?, composerArg: Any?, changedArg: Any?): Any {
        when (kind) {
            0 -> {
                val column = receiver as F.t_2
                val composer = composerArg as U.o_2
                val flags = (changedArg as Number).toInt()
                // Content is skipped only when flags masked with 17 equals 16 and composer.z() is
                // true.
                if ((flags and 17) != 16 || !composer.z()) {
                    val entry = g0.l_2.b
                    val boxMeasurePolicy = F.c0_2.b(
                        F.h_2.a,
                        g0.b_2.m,
                        composer,
                        48,
                    )
                    // Read before the node starts, so the check below can tell whether
                    // composer.I() changed.
                    val restartGroup = composer.P_2
                    val currentCompositeKeyHash = composer.m()
                    val currentComposer = g0.a_2.c(
                        composer,
                        entry,
                    )
                    val constructor = F0.g_2.b
                    // Each node starts with V(), then calls l(constructor) when composer.O is set
                    // and e0() otherwise. The setters below follow in this order.
                    composer.V()
                    if (composer.O) {
                        composer.l(constructor)
                    } else {
                        composer.e0()
                    }
                    val setMeasurePolicy = F0.g_2.f
                    U.d_2.P(composer, setMeasurePolicy, boxMeasurePolicy)
                    val setLocalMap = F0.g_2.e
                    U.d_2.P(composer, setLocalMap, currentCompositeKeyHash)
                    val setCompositeKeyHash = F0.g_2.g
                    // Runs only when composer.O is set or composer.I() no longer equals the value
                    // read before the node started.
                    if (composer.O || composer.I() != restartGroup) {
                        kotlin.reflect.jvm.internal.impl.types.a_2.o(
                            restartGroup,
                            composer,
                            restartGroup,
                            setCompositeKeyHash,
                        )
                    }
                    val setModifier = F0.g_2.d
                    U.d_2.P(composer, setModifier, currentComposer)
                    val level = state.level
                    // The icon painter, description and tint all come from state.level, so they
                    // change together.
                    val painter = androidx.room.L_2.y(
                        android.support.v4.media.session.a_2.N(level),
                        composer,
                        0,
                    )
                    val description = level.description
                    val tint = android.support.v4.media.session.a_2.v(level)
                    R.L_2.a(
                        painter,
                        description,
                        androidx.compose.foundation.layout.c_2.g(entry, 28),
                        tint,
                        composer,
                        384,
                        0,
                    )
                    // Leaves 12 units between the icon and the inner node. Texts inside that node
                    // are spaced by 6.
                    F.a_2.b(composer, androidx.compose.foundation.layout.c_2.j(12))
                    val rowMeasurePolicy = F.q_2.a(
                        F.e_2(6),
                        g0.b_2.o,
                        composer,
                        6,
                    )
                    // The inner node is opened before the outer one is closed, so it nests inside
                    // it.
                    val restartGroup2 = composer.P_2
                    val currentCompositeKeyHash2 = composer.m()
                    val currentComposer2 = g0.a_2.c(
                        composer,
                        entry,
                    )
                    composer.V()
                    if (composer.O) {
                        composer.l(constructor)
                    } else {
                        composer.e0()
                    }
                    U.d_2.P(composer, setMeasurePolicy, rowMeasurePolicy)
                    U.d_2.P(composer, setLocalMap, currentCompositeKeyHash2)
                    if (composer.O || composer.I() != restartGroup2) {
                        kotlin.reflect.jvm.internal.impl.types.a_2.o(
                            restartGroup2,
                            composer,
                            restartGroup2,
                            setCompositeKeyHash,
                        )
                    }
                    U.d_2.P(composer, setModifier, currentComposer2)
                    R.k0_2.b(
                        state.headline,
                        null,
                        AppColors.textPrimary,
                        Y2.g_2.J(22),
                        T0.k.i,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        composer,
                        200064,
                        0,
                        131026,
                    )
                    R.k0_2.b(
                        state.message,
                        null,
                        AppColors.textSecondary,
                        Y2.g_2.J(16),
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        composer,
                        3456,
                        0,
                        131058,
                    )
                    // Two closes: the first ends the inner node and the second the outer one.
                    // Removing either leaves a node open.
                    composer.q(true)
                    composer.q(true)
                } else {
                    composer.N()
                }
                return Unit
            }
            1 -> {
                val column = receiver as F.t_2
                val composer = composerArg as U.o_2
                val flags = (changedArg as Number).toInt()
                if ((flags and 17) != 16 || !composer.z()) {
                    // Emits one node per row, each closed inside the loop. An empty rows list
                    // emits no node.
                    for (row in state.rows) {
                        val entry = g0.l_2.b
                        val rowMeasurePolicy = F.q_2.a(
                            F.e_2(2),
                            g0.b_2.o,
                            composer,
                            6,
                        )
                        val restartGroup = composer.P_2
                        val currentCompositeKeyHash = composer.m()
                        val currentComposer = g0.a_2.c(
                            composer,
                            entry,
                        )
                        val setSize = F0.g_2.b
                        composer.V()
                        if (composer.O) {
                            composer.l(setSize)
                        } else {
                            composer.e0()
                        }
                        U.d_2.P(composer, F0.g_2.f, rowMeasurePolicy)
                        U.d_2.P(composer, F0.g_2.e, currentCompositeKeyHash)
                        val setCompositeKeyHash = F0.g_2.g
                        if (composer.O || composer.I() != restartGroup) {
                            kotlin.reflect.jvm.internal.impl.types.a_2.o(
                                restartGroup,
                                composer,
                                restartGroup,
                                setCompositeKeyHash,
                            )
                        }
                        U.d_2.P(composer, F0.g_2.d, currentComposer)
                        R.k0_2.b(
                            row.label,
                            null,
                            AppColors.textSecondary,
                            Y2.g_2.J(14),
                            null,
                            0L,
                            null,
                            null,
                            0L,
                            0,
                            false,
                            0,
                            0,
                            null,
                            composer,
                            3456,
                            0,
                            131058,
                        )
                        R.k0_2.b(
                            row.value,
                            null,
                            if (row.isAttention) {
                                android.support.v4.media.session.a_2.v(FetchMode.WARNING)
                            } else {
                                AppColors.textPrimary
                            },
                            Y2.g_2.J(16),
                            T0.k.g,
                            0L,
                            null,
                            null,
                            0L,
                            0,
                            false,
                            0,
                            0,
                            null,
                            composer,
                            199680,
                            0,
                            131026,
                        )
                        composer.q(true)
                    }
                } else {
                    composer.N()
                }
                return Unit
            }
            else -> {
                val column = receiver as F.t_2
                val composer = composerArg as U.o_2
                val flags = (changedArg as Number).toInt()
                if ((flags and 17) != 16 || !composer.z()) {
                    // Each card gets a fresh RepairCardContent of kind 0 or 1 over the same state,
                    // each with its own fixed number.
                    CommonUi.RepairCard(
                        c0.f_2.b(
                            -2044642360,
                            RepairCardContent(state, 0),
                            composer,
                        ),
                        composer,
                        6,
                    )
                    CommonUi.RepairCard(
                        c0.f_2.b(
                            -450565455,
                            RepairCardContent(state, 1),
                            composer,
                        ),
                        composer,
                        6,
                    )
                    // The rerun note follows both cards. Text sizes run 22 for the headline, 16
                    // for messages and values, and 14 for labels and this note.
                    R.k0_2.b(
                        state.rerunNote,
                        null,
                        AppColors.textSecondary,
                        Y2.g_2.J(14),
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        composer,
                        3456,
                        0,
                        131058,
                    )
                } else {
                    composer.N()
                }
                return Unit
            }
        }
    }
}
