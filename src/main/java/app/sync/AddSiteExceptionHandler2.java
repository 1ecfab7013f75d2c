/*
 * Runs as a coroutine body after addSiteByDomain throws. It tags a Crashlytics report with the
 * error type and domain, logs the exception message, and records the exception. It then tells the
 * original callback that the call failed, with ServerError. create copies the captured callback,
 * domain and exception into a new instance bound to the given completion, and invoke builds that
 * instance and runs invokeSuspend at once.
 */
package app.sync;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import tw.zallevia.voler.enums.TclStatusCode;

import app.binding.BindingCallback;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;

public final class AddSiteExceptionHandler2 extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String $domain;
    public final Exception $e;
    public final BindingCallback $originalCallback;

    public AddSiteExceptionHandler2(BindingCallback originalCallback, String domain, Exception e, Continuation continuation) {
        super(2, continuation);
        this.$originalCallback = originalCallback;
        this.$domain = domain;
        this.$e = e;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new AddSiteExceptionHandler2(this.$originalCallback, this.$domain, this.$e, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        AddSiteExceptionHandler2 handler = (AddSiteExceptionHandler2) create((CoroutineScope) p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        handler.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the value passed in is a failure, so the report below runs only on a normal
        // start.
        ResultKt.throwOnFailure(result);
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCustomKey("error_type", "binding_add_site_by_domain_exception");
        crashlytics.setCustomKey("domain", this.$domain);
        crashlytics.log("BindingManager.addSiteByDomain() exception: " + this.$e.getMessage());
        crashlytics.recordException(this.$e);
        // The callback fires after all Crashlytics calls, so the report is queued before the
        // caller reacts.
        this.$originalCallback.invoke(false, TclStatusCode.ServerError);
        return Unit.INSTANCE;
    }
}
