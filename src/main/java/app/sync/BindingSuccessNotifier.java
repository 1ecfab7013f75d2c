package app.sync;

import app.continuation.Continuation2;
import app.coroutines.ArityLambda;
import app.function.BinaryFunction;
import app.intrinsics.CoroutineSingletons;
import app.result.CoroutineUtils;
import app.scope.CoroutineScope;
import app.unit.UnitValue;
import tw.zallevia.voler.enums.TclStatusCode;

/**
 * Coroutine body that reports a successful binding to the callback.
 */
public final class BindingSuccessNotifier extends ArityLambda implements BinaryFunction {

    public final BinaryFunction callback;

    public BindingSuccessNotifier(BinaryFunction binaryFunction, Continuation2 continuation) {
        super(2, continuation);
        this.callback = binaryFunction;
    }

    @Override
    public final Continuation2 create(Object value, Continuation2 continuation) {
        return new BindingSuccessNotifier(this.callback, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((BindingSuccessNotifier) create((CoroutineScope) scope, (Continuation2) completion)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        CoroutineUtils.throwOnFailure(result);
        // Always passes TRUE with TclStatusCode.NoIssue; the callback's return value is discarded.
        this.callback.invoke(Boolean.TRUE, TclStatusCode.NoIssue);
        return UnitValue.INSTANCE;
    }
}
