/*
 * Runs as a coroutine body after BindingManager's instant call throws. It records the exception in
 * Crashlytics with site, book and host keys. It then walks the exception's cause chain to choose a
 * status for the original callback, which receives false. The first link that is an HTTP, timeout
 * or connection error decides the code, and if no link matches, ServerError's code is used. create
 * and invoke build a fresh instance for the given completion and run invokeSuspend at once.
 */
package app.sync;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

import tw.zallevia.voler.enums.TclStatusCode;
import tw.zallevia.voler.protocols.ApiConnectionException;
import tw.zallevia.voler.protocols.ApiNetworkException;
import tw.zallevia.voler.protocols.ApiTimeoutException;

import app.binding.BindingCallback;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;

public final class InstantRentalExceptionHandler extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String $bookId;
    public final Exception $e;
    public final String $host;
    public final BindingCallback $originalCallback;
    public final String $siteId;

    public InstantRentalExceptionHandler(BindingCallback originalCallback, Exception e, String siteId, String bookId, String host, Continuation continuation) {
        super(2, continuation);
        this.$originalCallback = originalCallback;
        this.$e = e;
        this.$siteId = siteId;
        this.$bookId = bookId;
        this.$host = host;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new InstantRentalExceptionHandler(this.$originalCallback, this.$e, this.$siteId, this.$bookId, this.$host, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        InstantRentalExceptionHandler handler = (InstantRentalExceptionHandler) create((CoroutineScope) p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        handler.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCustomKey("error_type", "binding_instant_rental_exception");
        crashlytics.setCustomKey("site_id", this.$siteId);
        crashlytics.setCustomKey("book_id", this.$bookId);
        crashlytics.setCustomKey("host", this.$host);
        crashlytics.log("BindingManager.instant() exception: " + this.$e.getMessage());
        crashlytics.recordException(this.$e);
        BindingCallback callback = this.$originalCallback;
        Boolean success = Boolean.valueOf(false);
        TclStatusCode.Companion companion = TclStatusCode.Companion;
        // Walk the cause chain to map the failure to a network status code
        Throwable cause = this.$e;
        Integer errorCode;
        // The checks run on each link from the outermost exception inward, so an outer match wins
        // over anything it wraps. Example: a RuntimeException wrapping a SocketTimeoutException
        // matches nothing on the first pass, moves on to its cause, and yields -1001.
        while (true) {
            if (cause == null) {
                errorCode = null;
                break;
            }
            if (cause instanceof HttpException) {
                // HttpException is tested first, so any HTTP status, including client errors,
                // gives -1011.
                errorCode = -1011;
                break;
            }
            if ((cause instanceof ApiTimeoutException) || (cause instanceof SocketTimeoutException)) {
                errorCode = -1001;
                break;
            }
            if ((cause instanceof ApiConnectionException) || (cause instanceof ApiNetworkException) || (cause instanceof UnknownHostException) || (cause instanceof ConnectException)) {
                errorCode = -1009;
                break;
            }
            // getCause returns null at the end of the chain, which ends the loop with no code.
            cause = cause.getCause();
        }
        // With no match, ServerError's own code is passed through fromCode, so unmatched errors
        // and ServerError map the same way.
        int code = errorCode != null ? errorCode.intValue() : TclStatusCode.ServerError.getCode();
        callback.invoke(success, companion.fromCode(Integer.valueOf(code)));
        return Unit.INSTANCE;
    }
}
