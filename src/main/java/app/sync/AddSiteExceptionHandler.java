package app.sync;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.continuation.Continuation2;
import app.coroutines.ArityLambda;
import app.function.BinaryFunction;
import app.intrinsics.CoroutineSingletons;
import app.result.CoroutineUtils;
import app.scope.CoroutineScope;
import app.unit.UnitValue;
import tw.zallevia.voler.enums.TclStatusCode;

/**
 * Handles a non-HTTP failure of addSite. It logs the failure, reports it to Crashlytics and
 * returns ServerError.
 */
public final class AddSiteExceptionHandler extends ArityLambda implements BinaryFunction {

    public final Exception exception;

    public final BinaryFunction callback;

    public final String siteId;

    public AddSiteExceptionHandler(Exception exception, BinaryFunction binaryFunction, String siteId, Continuation2 continuation) {
        super(2, continuation);
        this.exception = exception;
        this.callback = binaryFunction;
        this.siteId = siteId;
    }

    @Override
    public final Continuation2 create(Object value, Continuation2 continuation) {
        return new AddSiteExceptionHandler(this.exception, this.callback, this.siteId, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((AddSiteExceptionHandler) create((CoroutineScope) scope, (Continuation2) completion)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        CoroutineUtils.throwOnFailure(result);
        // String.valueOf turns a null message into the text "null".
        Log.d("EX", String.valueOf(this.exception.getMessage()));
        FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
        instance.setCustomKey("error_type", "binding_add_site_exception");
        instance.setCustomKey("site_id", this.siteId);
        instance.log("BindingManager.addSite() exception: " + this.exception.getMessage());
        // Sends the exception with its stack trace as a non-fatal report. AddSiteHttpErrorHandler
        // only sets keys and logs.
        instance.recordException(this.exception);
        // The result is always FALSE with ServerError, whatever the exception type.
        this.callback.invoke(Boolean.FALSE, TclStatusCode.ServerError);
        return UnitValue.INSTANCE;
    }
}
