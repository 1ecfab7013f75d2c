/*
 * Runs as a coroutine body that only reports AppCheckTokenInvalid, with false, to the original
 * callback. create copies the captured callback into a new instance bound to the given completion,
 * and invoke builds that instance and runs invokeSuspend directly, returning Unit.
 */
package app.sync;

import tw.zallevia.voler.enums.TclStatusCode;

import app.binding.BindingCallback;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;

public final class AppCheckTokenInvalidHandler extends SuspendLambda implements Function2<Object, Object, Object> {
    public final BindingCallback $originalCallback;

    public AppCheckTokenInvalidHandler(BindingCallback originalCallback, Continuation continuation) {
        super(2, continuation);
        this.$originalCallback = originalCallback;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new AppCheckTokenInvalidHandler(this.$originalCallback, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        AppCheckTokenInvalidHandler handler = (AppCheckTokenInvalidHandler) create((CoroutineScope) p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        handler.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed result is rethrown here, so the callback below is skipped in that case.
        ResultKt.throwOnFailure(result);
        // Nothing is logged to Crashlytics on this path, unlike the other handlers in this
        // package.
        this.$originalCallback.invoke(false, TclStatusCode.AppCheckTokenInvalid);
        return Unit.INSTANCE;
    }
}
