package app.sync;

import tw.zallevia.voler.enums.TclStatusCode;

import app.binding.BindingCallback;
import app.continuation.Continuation2;
import app.coroutines.ArityLambda;
import app.function.BinaryFunction;
import app.intrinsics.CoroutineSingletons;
import app.lang.Unit;
import app.result.CoroutineUtils;
import app.scope.CoroutineScope;

/**
 * Reports failure with AppCheckTokenInvalid to the original callback and nothing else: no logging
 * and no Crashlytics report.
 */
public final class AppCheckTokenInvalidHandler extends ArityLambda implements BinaryFunction {
    public final BindingCallback $originalCallback;

    public AppCheckTokenInvalidHandler(BindingCallback originalCallback, Continuation2 continuation) {
        super(2, continuation);
        this.$originalCallback = originalCallback;
    }

    @Override
    public final Continuation2 create(Object value, Continuation2 completion) {
        return new AppCheckTokenInvalidHandler(this.$originalCallback, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Runs a fresh copy bound to the given continuation once; the returned value is always
        // Unit.
        AppCheckTokenInvalidHandler handler = (AppCheckTokenInvalidHandler) create((CoroutineScope) p1, (Continuation2) p2);
        Unit unit = Unit.INSTANCE;
        handler.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        CoroutineUtils.throwOnFailure(result);
        this.$originalCallback.invoke(false, TclStatusCode.AppCheckTokenInvalid);
        return Unit.INSTANCE;
    }
}
