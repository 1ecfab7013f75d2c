/*
 * Runs as a coroutine body after importFromOfficial throws. It tags a Crashlytics report with the
 * error type and the official account id, adds the exception message to the log, and records the
 * exception. It then answers the original callback with false and ServerError. create copies the
 * captured values into an instance bound to the new completion, and invoke runs that instance's
 * invokeSuspend at once.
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

public final class ImportFromOfficialExceptionHandler extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Exception $e;
    public final BindingCallback $originalCallback;
    public final String $officialAccountId;

    public ImportFromOfficialExceptionHandler(BindingCallback originalCallback, String officialAccountId, Exception e, Continuation continuation) {
        super(2, continuation);
        this.$originalCallback = originalCallback;
        this.$officialAccountId = officialAccountId;
        this.$e = e;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ImportFromOfficialExceptionHandler(this.$originalCallback, this.$officialAccountId, this.$e, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        ImportFromOfficialExceptionHandler handler = (ImportFromOfficialExceptionHandler) create((CoroutineScope) p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        handler.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed result is rethrown before any reporting, so no Crashlytics keys are set in that
        // case.
        ResultKt.throwOnFailure(result);
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCustomKey("error_type", "binding_import_from_official_exception");
        crashlytics.setCustomKey("official_account_id", this.$officialAccountId);
        // getMessage() can return null, which string concatenation writes as the text null.
        crashlytics.log("BindingManager.importFromOfficial() exception: " + this.$e.getMessage());
        crashlytics.recordException(this.$e);
        // The status is ServerError whatever the exception's type.
        this.$originalCallback.invoke(false, TclStatusCode.ServerError);
        return Unit.INSTANCE;
    }
}
