/*
 * Fills a row with one or two action buttons for a repair completion report, each taking an equal
 * share of the row width through weight 1. A recomposition check runs first, and the report's
 * needsVerification flag picks the button layout.
 */
package app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import app.repair.RepairCompletionReport
import app.util4.ActionButton

/**
 * Holds the report and two click callbacks. onBookshelfClick is wired to a button only when the
 * report needs verification.
 */
class CompletionButtonsContent(
    val state: RepairCompletionReport,
    val onDoneClick: Function0<Unit>,
    val onBookshelfClick: Function0<Unit>,
) : (Any?, Any?, Any?) -> Any? {
    /**
     * Two buttons are shown when state.needsVerification is true, otherwise only the first. In the
     * two-button case the true flag moves from the first button to the second.
     */
    override fun invoke(scope: Any?, composerArg: Any?, changedArg: Any?): Any? {
        val columnScope = scope as RowScope
        val composer = composerArg as Composer
        val changed = (changedArg as Number).toInt()
        val flags: Int
        // When the caller leaves the scope bits (mask 6) at zero, the composer is asked instead.
        // For example, changed 16 with an unchanged scope gives flags 16 or 2 = 18, which passes
        // the skip test below.
        if ((changed and 6) == 0) {
            val scopeChanged = composer.changed(columnScope)
            flags = changed or if (scopeChanged) 4 else 2
        } else {
            flags = changed
        }
        if ((flags and 19) == 18 && composer.skipping) {
            composer.skipToGroupEnd()
        } else if (state.needsVerification) {
            composer.startReplaceGroup(-1297117665)
            val onDoneClick2 = this.onDoneClick
            val onBookshelfClick2 = this.onBookshelfClick
            ActionButton("\u5b8c\u6210", false, with(columnScope) { Modifier.weight(1f) }, 0L, onDoneClick2, composer, 54, 8)
            ActionButton("\u524d\u5f80\u66f8\u6ac3", true, with(columnScope) { Modifier.weight(1f) }, 0L, onBookshelfClick2, composer, 54, 8)
            composer.endReplaceGroup()
        } else {
            composer.startReplaceGroup(-1296906741)
            val onDoneClick3 = this.onDoneClick
            ActionButton("\u5b8c\u6210", true, with(columnScope) { Modifier.weight(1f) }, 0L, onDoneClick3, composer, 54, 8)
            composer.endReplaceGroup()
        }
        return Unit
    }
}
