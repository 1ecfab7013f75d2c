/*
 * Coroutine body that reports a successful binding by calling the captured callback with TRUE and
 * NoIssue. invoke copies the callback into a fresh instance via create for the given completion
 * and runs invokeSuspend once. The body does no other work and returns Unit without suspending.
 */
package app.sync;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import tw.zallevia.voler.enums.TclStatusCode;

public final class BindingSuccessNotifier extends SuspendLambda implements Function2<Object, Object, Object> {

    public final Function2 callback;

    public BindingSuccessNotifier(Function2 binaryFunction, Continuation continuation) {
        super(2, continuation);
        this.callback = binaryFunction;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new BindingSuccessNotifier(this.callback, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((BindingSuccessNotifier) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        // Among the handlers here, this is the one that passes TRUE; the failure handlers pass
        // FALSE with a specific status.
        this.callback.invoke(Boolean.TRUE, TclStatusCode.NoIssue);
        return Unit.INSTANCE;
    }
}
