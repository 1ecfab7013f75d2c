/*
 * Coroutine body that reports an unexpected failure while adding a site. It logs the message,
 * sends it to Crashlytics with custom keys and the exception itself, then tells the callback the
 * add failed with a server-error status. The constructor captures the exception, callback and site
 * id. invoke copies them into a fresh instance for the given completion and runs invokeSuspend,
 * which never suspends.
 */
package app.sync;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import tw.zallevia.voler.enums.TclStatusCode;

public final class AddSiteExceptionHandler extends SuspendLambda implements Function2<Object, Object, Object> {

    public final Exception exception;

    public final Function2 callback;

    public final String siteId;

    public AddSiteExceptionHandler(Exception exception, Function2 binaryFunction, String siteId, Continuation continuation) {
        super(2, continuation);
        this.exception = exception;
        this.callback = binaryFunction;
        this.siteId = siteId;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new AddSiteExceptionHandler(this.exception, this.callback, this.siteId, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((AddSiteExceptionHandler) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        // String.valueOf makes a null message print as the text "null" instead of handing null to
        // Log.d.
        Log.d("EX", String.valueOf(this.exception.getMessage()));
        FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
        // The custom keys are set before recordException so that they travel with this recorded
        // exception.
        instance.setCustomKey("error_type", "binding_add_site_exception");
        instance.setCustomKey("site_id", this.siteId);
        instance.log("BindingManager.addSite() exception: " + this.exception.getMessage());
        instance.recordException(this.exception);
        // The callback receives FALSE with ServerError here, whatever type the exception has.
        this.callback.invoke(Boolean.FALSE, TclStatusCode.ServerError);
        return Unit.INSTANCE;
    }
}
