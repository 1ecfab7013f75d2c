/*
 * Runs as a coroutine body when addSiteByDomain gets an HTTP error, and turns the status into a
 * TclStatusCode for the original callback. A 429 maps to RateLimit. A 400 has its error body
 * parsed with Gson so that the server's own status can be passed on. Any other code is reported to
 * Crashlytics and mapped to ServerError. create and invoke build a fresh instance for the given
 * completion and run invokeSuspend straight away. On each branch the callback receives false as
 * its first argument.
 */
package app.sync;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import retrofit2.HttpException;

import tw.zallevia.voler.enums.TclStatusCode;
import tw.zallevia.voler.protocols.TclError;
import tw.zallevia.voler.protocols.TclSiteCredentialResponse;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import okhttp3.ResponseBody;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import retrofit2.Response;
import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;
import app.analytics.LogHelper;

public final class AddSiteHttpErrorHandler2 extends SuspendLambda implements Function2<Object, Object, Object> {
    public final BindingManager this$0;
    public final HttpException $httpException;
    public final String $domain;
    public final Function2 $originalCallback;

    public AddSiteHttpErrorHandler2(BindingManager bindingManager, HttpException httpException, String domain, Function2 originalCallback, Continuation continuation) {
        super(2, continuation);
        this.this$0 = bindingManager;
        this.$httpException = httpException;
        this.$domain = domain;
        this.$originalCallback = originalCallback;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new AddSiteHttpErrorHandler2(this.this$0, this.$httpException, this.$domain, this.$originalCallback, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        AddSiteHttpErrorHandler2 handler = (AddSiteHttpErrorHandler2) create((CoroutineScope) p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        handler.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        int code = this.$httpException.code();
        String message = this.$httpException.message();
        // Example: code 503 matches neither 429 nor 400, so it lands in the inner else below,
        // where it is logged with http_code 503 and returned as ServerError.
        if (code != 400) {
            if (code == 429) {
                Log.d("EX", "HTTP 429 Rate Limit: " + message);
                this.$originalCallback.invoke(false, TclStatusCode.RateLimit);
            } else {
                Log.d("EX", "HTTP " + code + ": " + message);
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.setCustomKey("error_type", "binding_add_site_by_domain_http_exception");
                crashlytics.setCustomKey("domain", this.$domain);
                crashlytics.setCustomKey("http_code", code);
                crashlytics.log("BindingManager.addSiteByDomain() HTTP exception: " + code + " - " + message);
                Function2 callback = this.$originalCallback;
                Boolean success = Boolean.valueOf(false);
                TclStatusCode tclStatusCode = TclStatusCode.ServerError;
                callback.invoke(success, tclStatusCode);
            }
        } else {
            try {
                // HttpException.response() may be null, so each step up to the body text guards
                // against null; string() reads the whole body.
                Response<?> apiResponse = this.$httpException.response();
                ResponseBody errorBody = apiResponse != null ? apiResponse.errorBody() : null;
                String errorText = errorBody != null ? errorBody.string() : null;
                if (errorText != null) {
                    // The 400 body is read as a TclSiteCredentialResponse; malformed JSON throws
                    // and is caught below.
                    TclSiteCredentialResponse response = new Gson().fromJson(errorText, TclSiteCredentialResponse.class);
                    if (response != null) {
                        Function2 callback = this.$originalCallback;
                        Boolean success = Boolean.valueOf(false);
                        TclStatusCode.Companion companion = TclStatusCode.Companion;
                        // status stays null when the body has no error object, and fromCode then
                        // receives that null.
                        Integer status = null;
                        TclError error = response.getError();
                        if (error != null) {
                            status = Integer.valueOf(error.getStatus());
                        }
                        callback.invoke(success, companion.fromCode(status));
                        // Returning here skips the generic ServerError callback below, so a parsed
                        // 400 is answered only once.
                        return Unit.INSTANCE;
                    }
                }
            } catch (Exception e) {
                // A failure while reading or parsing the body is logged, and control then falls
                // through to the generic 400 handling.
                LogHelper.logException(e, new StringBuilder("Failed to parse error body: "), "BindingManager");
            }
            // No parsable error body: report a generic server error
            Log.d("EX", "HTTP 400: " + message);
            this.$originalCallback.invoke(false, TclStatusCode.ServerError);
        }
        return Unit.INSTANCE;
    }
}
