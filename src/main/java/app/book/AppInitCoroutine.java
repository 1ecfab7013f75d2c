/*
 * Runs the app's signing setup as a coroutine body. invoke builds a fresh instance from the scope
 * and continuation, and invokeSuspend then reads AppPaths.appContext and calls
 * RequestSigner.init() once before finishing with Unit. No step suspends, so each call completes
 * in one pass.
 */
package app.book;

import android.content.Context;

import app.async.CoroutineScope;
import app.continuations.Continuation2;
import app.coroutines.ArityLambda;
import app.function.BinaryFunction;
import app.intrinsics.CoroutineSingletons;
import app.lang.Unit;
import app.result.CoroutineUtils;
import app.sync.AppPaths;
import app.sync.RequestSigner;

public final class AppInitCoroutine extends ArityLambda implements BinaryFunction {

    public AppInitCoroutine(int i, Continuation2 continuation) {
        super(i, continuation);
    }

    @Override
    public Continuation2 create(Object value, Continuation2 completion) {
        // The scope value is ignored, and the copy always has arity 2 and resumes into the given
        // completion.
        return new AppInitCoroutine(2, completion);
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        return ((AppInitCoroutine)create((CoroutineScope)p1, (Continuation2)p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object $result) {
        Object coroutine_SUSPENDED = CoroutineSingletons.COROUTINE_SUSPENDED;
        CoroutineUtils.throwOnFailure($result);
        Context context = AppPaths.appContext;
        RequestSigner.init();
        return Unit.INSTANCE;
    }
}
