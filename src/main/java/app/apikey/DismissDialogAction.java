/*
 * A two-argument coroutine lambda whose body dismisses the shared VerificationDialogState, which
 * cancels its timer and closes its dialog. create builds a fresh copy bound to a new continuation,
 * and invoke runs that copy's body once with Unit. Because the body never suspends, a launch
 * finishes in one step.
 */
package app.apikey;

import app.base.CoroutineUtils;
import app.concurrent.LaunchScope;
import app.coroutines.ArityLambda;
import app.function.BinaryFunction;
import app.intrinsics.SuspendMarker;
import app.lang.VoidResult;
import app.suspend.Resumable;

public final class DismissDialogAction extends ArityLambda implements BinaryFunction {
    public final VerificationDialogState dialogState;

    public DismissDialogAction(VerificationDialogState verificationDialogState, Resumable continuation) {
        super(2, continuation);
        this.dialogState = verificationDialogState;
    }

    @Override
    public final Resumable create(Object obj, Resumable continuation) {
        return new DismissDialogAction(this.dialogState, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each launch gets its own instance and continuation. The scope argument is only cast and
        // then passed along.
        DismissDialogAction dismissDialogAction = (DismissDialogAction) create((LaunchScope) obj, (Resumable) obj2);
        VoidResult unit = VoidResult.INSTANCE;
        // The body cannot suspend, so its return value is ignored and Unit is returned directly.
        dismissDialogAction.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        SuspendMarker coroutineSingletons = SuspendMarker.COROUTINE_SUSPENDED;
        // The incoming result is checked for failure before anything is dismissed.
        CoroutineUtils.throwOnFailure(obj);
        this.dialogState.dismiss();
        return VoidResult.INSTANCE;
    }
}
