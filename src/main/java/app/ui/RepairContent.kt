package app.ui

import app.binding.AppColors
import app.repair.FetchMode
import app.repair.RepairConfirmation
import app.util4.AppUtilsKt

/**
 * Composable body chosen by kind: 0 draws the compact card, any other value draws the full page.
 * Both read the same repairState.
 */
class RepairContent(
    val repairState: RepairConfirmation,
    val kind: Int
) : (Any?, Any?, Any?) -> Any {
    override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any {
        val c = composer as U.o_2
        val changedFlags = (changed as Number).toInt()
        when (kind) {
            0 -> repairCard(c, changedFlags)
            else -> repairPage(c, changedFlags)
        }
        return Unit
    }

    private fun repairCard(c: U.o_2, changedFlags: Int) {
        // Worked flags: changed = 16 gives 16 and 0x11 = 16, so when c.z() is true the body is
        // replaced by c.N(). Changed = 17 gives 17 and always draws.
        if ((changedFlags and 0x11) == 16 && c.z()) {
            c.N()
        } else {
            val rowAlignment = g0.b_2.m
            val baseModifier = g0.l_2.b
            // Outer layout node: measure policy, composition locals, key hash and modifier
            val rowPolicy = F.c0_2.b(F.h_2.a, rowAlignment, c, 48)
            val rowKey = c.P_2
            val rowLocals = c.m()
            val rowModifier = g0.a_2.c(c, baseModifier)
            val nodeFactory = F0.g_2.b
            c.V()
            if (c.O) {
                c.l(nodeFactory)
            } else {
                c.e0()
            }
            val setMeasurePolicy = F0.g_2.f
            U.d_2.P(c, setMeasurePolicy, rowPolicy)
            val setLocals = F0.g_2.e
            U.d_2.P(c, setLocals, rowLocals)
            val setKeyHash = F0.g_2.g
            if (c.O || c.I() != rowKey) {
                kotlin.reflect.jvm.internal.impl.types.a_2.o(rowKey, c, rowKey, setKeyHash)
            }
            val setModifier = F0.g_2.d
            U.d_2.P(c, setModifier, rowModifier)
            val status = FetchMode.ABNORMAL
            // Icon and tint both come from FetchMode.ABNORMAL, so they change together if the
            // status changes.
            val icon = androidx.room.L_2.y(android.support.v4.media.session.a_2.N(status), c, 0)
            val iconTint = android.support.v4.media.session.a_2.v(status)
            R.L_2.a(icon, "異常", androidx.compose.foundation.layout.c_2.g(baseModifier, 24), iconTint, c, 432, 0)
            F.a_2.b(c, androidx.compose.foundation.layout.c_2.j(10))
            // Inner layout node holding the items to repair
            val columnPolicy = F.q_2.a(F.e_2(6), g0.b_2.o, c, 6)
            val columnKey = c.P_2
            val columnLocals = c.m()
            val columnModifier = g0.a_2.c(c, baseModifier)
            c.V()
            if (c.O) {
                c.l(nodeFactory)
            } else {
                c.e0()
            }
            U.d_2.P(c, setMeasurePolicy, columnPolicy)
            U.d_2.P(c, setLocals, columnLocals)
            if (c.O || c.I() != columnKey) {
                kotlin.reflect.jvm.internal.impl.types.a_2.o(columnKey, c, columnKey, setKeyHash)
            }
            U.d_2.P(c, setModifier, columnModifier)
            // This group is closed by c.q(false) after the loop, even when repairItems is empty
            // and nothing is drawn.
            c.S(-983861981)
            for (item in repairState.repairItems) {
                R.k0_2.b(
                    item, null, AppColors.textPrimary, Y2.g_2.J(16), T0.k.g, 0L, null, null, 0L, 0, false, 0, 0,
                    null, c, 200064, 0, 131026
                )
            }
            c.q(false)
            // These close the inner node and then the outer one, matching the two c.V() openings
            // in reverse order.
            c.q(true)
            c.q(true)
        }
    }

    private fun repairPage(c: U.o_2, changedFlags: Int) {
        if ((changedFlags and 0x11) == 16 && c.z()) {
            c.N()
        } else {
            c.S(-1808801472)
            if (repairState.repairItems.isNotEmpty()) {
                // Kind 0 makes the nested instance draw only the card, so the page never re-enters
                // itself. The card is skipped entirely when there are no items.
                AppUtilsKt.RepairCard(c0.f_2.b(1897758658, RepairContent(repairState, 0), c), c, 6)
            }
            c.q(false)
            R.k0_2.b(
                repairState.title, null, AppColors.textPrimary, Y2.g_2.J(17), null, 0L, null, null, 0L, 0, false,
                0, 0, null, c, 3456, 0, 131058
            )
            c.S(-1808777829)
            if (repairState.itemsToRepair.isNotEmpty()) {
                AppUtilsKt.RepairItemList("要修復的項目", repairState.itemsToRepair, AppColors.textAccent, c, 390)
            }
            c.q(false)
            c.S(-1808771860)
            repairState.otherIssuesNote?.let { note ->
                R.k0_2.b(
                    note, null, AppColors.textSecondary, Y2.g_2.J(14), null, 0L, null, null, 0L, 0, false, 0, 0,
                    null, c, 3456, 0, 131058
                )
            }
            c.q(false)
            AppUtilsKt.RepairItemList("修復會", repairState.willDo, AppColors.textAccent, c, 390)
            AppUtilsKt.RepairItemList(
                "修復不會",
                repairState.willNotDo,
                android.support.v4.media.session.a_2.v(FetchMode.NORMAL),
                c,
                6
            )
            R.k0_2.b(
                "修復通常只需要幾秒鐘，完成前無法開啟書籍。", null, AppColors.textSecondary, Y2.g_2.J(14), null, 0L,
                null, null, 0L, 0, false, 0, 0, null, c, 3462, 0, 131058
            )
        }
    }
}
