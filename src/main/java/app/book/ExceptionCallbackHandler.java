package app.book;

import android.util.Log;

import app.async.CoroutineScope;
import app.continuations.Continuation2;
import app.coroutines.ArityLambda;
import app.function.BinaryFunction;
import app.intrinsics.CoroutineSingletons;
import app.lang.Unit;
import app.result.CoroutineUtils;
import app.ui.SignInResultCallback;

import tw.zallevia.voler.enums.TclStatusCode;

/**
 * Reports any non-HTTP failure to the callback as ServerError, whatever the exception type.
 */
public final class ExceptionCallbackHandler extends ArityLambda implements BinaryFunction {

    public final Exception exception;

    public final SignInResultCallback callback;

    public ExceptionCallbackHandler(Exception exception, SignInResultCallback signinresultcallback, Continuation2 continuation) {
        this.exception = exception;
        callback = signinresultcallback;
        super(2, continuation);
    }

    public Continuation2 create(Object obj, Continuation2 continuation) {
        return new ExceptionCallbackHandler(exception, callback, continuation);
    }

    public Object invoke(Object obj, Object obj1) {
        return ((ExceptionCallbackHandler)create((CoroutineScope)obj, (Continuation2)obj1)).invokeSuspend(Unit.INSTANCE);
    }

    public Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutinesingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        CoroutineUtils.throwOnFailure(obj);
        // String.valueOf turns a null message into the text "null" instead of failing the log
        // call.
        Log.d("EX", String.valueOf(exception.getMessage()));
        callback.invoke(Boolean.valueOf(false), TclStatusCode.ServerError, null, "");
        return Unit.INSTANCE;
    }

}
