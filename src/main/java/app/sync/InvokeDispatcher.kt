package app.sync

import android.util.Log
import app.announcement.ActionDispatcher
// Out of the build for now: import app.binding.BindingState
import app.book.BookFileInfo
import app.book.LoginStatusHandler
import app.book.RepairCheckViewModel
import app.function.BinaryFunction
import app.function.NullaryFunction
import app.function.UnaryFunction
import android.os.Handler
import android.os.Looper
import app.dispatch.ActionRunnable
import app.navigation.NavigationHelper
// Out of the build for now: import app.navigation.NavigationState
import app.repair.RepairCompletionReport
import app.repair.RepairConfirmation
import app.repair.RepairUploadDecision
import app.util3.FragmentUtils
import app.util4.ShowRepairConfirmation
import app.util4.ShowFlowState
import app.util4.ShowRepairResult
import app.util4.ShowResultPanel
import androidx.compose.runtime.Composer
import app.compose.ComposerCalls
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.enums.TclStatusCode

// Several two-argument callbacks share this class; [variant] selects which body runs.
class InvokeDispatcher private constructor(
    @JvmField val variant: Int,
    @JvmField val first: Any,
    @JvmField val second: Any,
    @JvmField val third: Any?,
) : BinaryFunction {

    /**
     * Here variant comes last but decides which branch of invoke runs; changed is the changed
     * flags of the composable that this restarts (variants 3 to 7).
     */
    constructor(first: Any, second: Any, third: Function<*>, changed: Int, variant: Int) :
        this(variant, first, second, third) {
        this.changed = changed
    }

    private var changed = 0

    /**
     * The first two parameters are swapped when stored, and variant is fixed at 1. Branch 1 then
     * calls showConfirmDialog(second, first, third), so the caller's argument order is kept.
     */
    constructor(second: String, first: String, third: NullaryFunction, unused: Int) :
        this(1, first, second, third)

    /**
     * Variant 0 handles a relogin result for the given site.
     */
    constructor(first: LoginStatusHandler, second: String, third: BindingManager) :
        this(0, first, second, third)

    /**
     * Each branch casts the stored fields and arguments to the types its variant expects. A
     * mismatched construction throws ClassCastException here. The result is always Unit.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Any variant outside 0 to 6 falls through to the last branch.
        when (variant) {
            // p1 is the success flag and p2 the status. Both are cast as non-null, so a null in
            // either throws.
            0 -> (p1 as Boolean).let { success ->
                if (success) {
                    (first as LoginStatusHandler).invoke(true, p2 as TclStatusCode)
                } else {
                    val siteId = second as String
                    val status = p2 as TclStatusCode
                    Log.d("BindingManager", "relogin failed: siteId=$siteId status=${status.code}")
                    // AccountMismatch and SessionRevoked both report the failure. The binding is
                    // reset only when a user id is known; the report is sent either way.
                    if (status == TclStatusCode.AccountMismatch || status == TclStatusCode.SessionRevoked) {
                        TaiwanCloudLibraryApplication.instance?.accountState?.userIdLive?.value?.let { userId ->
                            BindingManager.getInstance().resetBinding(userId, siteId)
                        }
                        BindingManager.getInstance().reportReloginFailure(siteId, status)
                    }
                    // On AccountMismatch the handler is not called here. Bindings are refreshed
                    // first, with a callback built from the handler and status. Any other failure
                    // reaches the handler at once with false.
                    if (status == TclStatusCode.AccountMismatch) {
                        // ActionDispatcher case 1 is this body: the
                        // handler gets false with the status on the main thread.
                        (third as BindingManager).refreshBindings {
                            Handler(Looper.getMainLooper()).post(ActionRunnable(2, first, status))
                        }
                    } else {
                        (first as LoginStatusHandler).invoke(false, status)
                    }
                }
            }

            // Out of the build for now: branches 1-2 wait on FragmentUtils.showConfirmDialog and
            // NavigationHelper.showBindingState (with NavigationState, BindingState), which no file holds
            // under any name; nothing builds variant 1 or 2.
            // 1 -> FragmentUtils.showConfirmDialog(
            //     second as String,
            //     first as String,
            //     third as NullaryFunction
            // )
// 
            // 2 -> NavigationHelper.showBindingState(
            //     first as NavigationState,
            //     second as BindingState,
            //     third as NullaryFunction
            // )
// 
            // FragmentUtils.BookFileItem is showBookFileInfo; a Kotlin caller can't hand a
            // composable its composer, so ComposerCalls does.
            3 -> ComposerCalls.bookFileItem(
                first as BookFileInfo,
                second,
                third,
                p1 as Composer, ComposerCalls.updateChangedFlags(changed or 1)
            )

            // Variants 4 to 7 restart the repair overlay's composables with the composer (p1).
            4 -> ShowFlowState(
                first as RepairCheckViewModel,
                second as Function0<Unit>,
                third as Function0<Unit>,
                p1 as Composer, ComposerCalls.updateChangedFlags(changed or 1)
            )

            5 -> ShowRepairConfirmation(
                first as RepairConfirmation,
                second as Function0<Unit>,
                third as Function0<Unit>,
                p1 as Composer, ComposerCalls.updateChangedFlags(changed or 1)
            )

            6 -> ShowRepairResult(
                first as RepairCompletionReport,
                second as Function0<Unit>,
                third as Function0<Unit>,
                p1 as Composer, ComposerCalls.updateChangedFlags(changed or 1)
            )

            else -> ShowResultPanel(
                first as RepairUploadDecision,
                second as Function0<Unit>,
                third as Function0<Unit>,
                p1 as Composer, ComposerCalls.updateChangedFlags(changed or 1)
            )
        }
        return Unit
    }
}
