package app.ui

import app.compose.Components
import app.repair.RepairCompletionReport

class CompletionButtonsContent(
    val state: RepairCompletionReport,
    val onDoneClick: d6.a_2,
    val onBookshelfClick: d6.a_2,
) : d6.q_2 {
    /**
     * Two buttons are shown when state.canGoToBookshelf is true, otherwise only the first. In the
     * two-button case the true flag moves from the first button to the second.
     */
    override fun invoke(scope: Any?, composerArg: Any?, changedArg: Any?): Any? {
        val columnScope = scope as F.f0_2
        val composer = composerArg as U.o_2
        val changed = (changedArg as Number).toInt()
        val flags: Int
        // If bits 6 of changed are clear, the composer is asked about columnScope and the answer
        // is recorded as 4 (changed) or 2 (unchanged).
        if ((changed and 6) == 0) {
            val scopeChanged = composer.f(columnScope)
            flags = changed or if (scopeChanged) 4 else 2
        } else {
            flags = changed
        }
        if ((flags and 19) == 18 && composer.z()) {
            composer.N()
        } else if (state.canGoToBookshelf) {
            composer.S(-1297117665)
            val onDoneClick2 = this.onDoneClick
            val onBookshelfClick2 = this.onBookshelfClick
            Components.PageButton("\u5b8c\u6210", false, columnScope.a(), 0L, onDoneClick2, composer, 54, 8)
            Components.PageButton("\u524d\u5f80\u66f8\u6ac3", true, columnScope.a(), 0L, onBookshelfClick2, composer, 54, 8)
            composer.q(false)
        } else {
            composer.S(-1296906741)
            val onDoneClick3 = this.onDoneClick
            Components.PageButton("\u5b8c\u6210", true, columnScope.a(), 0L, onDoneClick3, composer, 54, 8)
            composer.q(false)
        }
        return O5.r.a
    }
}
