/*
 * Reports a failed sign-in from inside a coroutine by logging the caught exception's message and
 * telling the stored SignInResultCallback that sign-in failed with TclStatusCode.ServerError.
 * create copies the exception and callback into a new instance bound to the given continuation,
 * and invoke runs that copy's body at once.
 */
package app.book;

import android.util.Log;

import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import kotlin.ResultKt;
import app.ui.SignInResultCallback;

import tw.zallevia.voler.enums.TclStatusCode;

public final class ExceptionCallbackHandler extends SuspendLambda implements Function2<Object, Object, Object> {

    public final Exception exception;

    public final SignInResultCallback callback;

    public ExceptionCallbackHandler(Exception exception, SignInResultCallback signinresultcallback, Continuation continuation) {
        super(2, continuation);
        this.exception = exception;
        callback = signinresultcallback;
    }

    public Continuation create(Object obj, Continuation continuation) {
        return new ExceptionCallbackHandler(exception, callback, continuation);
    }

    public Object invoke(Object obj, Object obj1) {
        return ((ExceptionCallbackHandler)create((CoroutineScope)obj, (Continuation)obj1)).invokeSuspend(Unit.INSTANCE);
    }

    public Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutinesingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // ResultKt.throwOnFailure rethrows if the coroutine was resumed with a failure, so in that
        // case the callback does not run.
        ResultKt.throwOnFailure(obj);
        // String.valueOf turns a null message into the text "null" rather than failing.
        Log.d("EX", String.valueOf(exception.getMessage()));
        callback.invoke(Boolean.valueOf(false), TclStatusCode.ServerError, null, "");
        return Unit.INSTANCE;
    }

}
