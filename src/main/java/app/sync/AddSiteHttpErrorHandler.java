/*
 * Coroutine body that turns an HTTP failure from adding a site into a result for the callback,
 * choosing the status by response code. Code 429 maps to RateLimit. Any code other than 400 is
 * logged to Crashlytics with the site id and code, and maps to ServerError. Code 400 reads the
 * error body and, when it parses, uses the status carried inside it. Every path passes FALSE as
 * the first callback argument, and invokeSuspend never suspends.
 */
package app.sync;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import retrofit2.HttpException;

import kotlin.coroutines.Continuation;
import okhttp3.ResponseBody;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import retrofit2.Response;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import app.analytics.LogHelper;
import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import tw.zallevia.voler.enums.TclStatusCode;
import tw.zallevia.voler.protocols.TclError;
import tw.zallevia.voler.protocols.TclSiteCredentialResponse;

public final class AddSiteHttpErrorHandler extends SuspendLambda implements Function2<Object, Object, Object> {

    public final BindingManager bindingManager;

    public final HttpException exception;

    public final String siteId;

    public final Function2 callback;

    public AddSiteHttpErrorHandler(BindingManager bindingManager, HttpException httpException, String siteId, Function2 binaryFunction, Continuation continuation) {
        super(2, continuation);
        this.bindingManager = bindingManager;
        this.exception = httpException;
        this.siteId = siteId;
        this.callback = binaryFunction;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new AddSiteHttpErrorHandler(this.bindingManager, this.exception, this.siteId, this.callback, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((AddSiteHttpErrorHandler) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        int code = this.exception.code();
        String message = this.exception.message();
        // Example: code 429 only logs the message and reports RateLimit, without touching
        // Crashlytics.
        if (code == 429) {
            Log.d("EX", "HTTP 429 Rate Limit: " + message);
            this.callback.invoke(Boolean.FALSE, TclStatusCode.RateLimit);
        } else if (code != 400) {
            Log.d("EX", "HTTP " + code + ": " + message);
            // These keys and the log line describe the failure in Crashlytics; the HTTP code is
            // stored as an int key.
            FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
            instance.setCustomKey("error_type", "binding_add_site_http_exception");
            instance.setCustomKey("site_id", this.siteId);
            instance.setCustomKey("http_code", code);
            instance.log("BindingManager.addSite() HTTP exception: " + code + " - " + message);
            this.callback.invoke(Boolean.FALSE, TclStatusCode.ServerError);
        } else {
            try {
                // response() and errorBody() can each be null. In that case errorText stays null
                // and the code drops to the ServerError fallback below.
                Response<?> httpResponse = this.exception.response();
                String errorText = null;
                if (httpResponse != null) {
                    ResponseBody body = httpResponse.errorBody();
                    if (body != null) {
                        // string() reads the whole body. An OkHttp body can be consumed only once,
                        // so nothing may read it before this line.
                        errorText = body.string();
                    }
                }
                if (errorText != null) {
                    // Gson returns null for an empty body, which also falls through to the
                    // fallback. Malformed JSON throws and is caught below.
                    TclSiteCredentialResponse tclSiteCredentialResponse = new Gson().fromJson(errorText, TclSiteCredentialResponse.class);
                    if (tclSiteCredentialResponse != null) {
                        TclError error = tclSiteCredentialResponse.getError();
                        // A parsed response with no error object passes null to fromCode;
                        // otherwise its status is passed, so status 5 becomes fromCode(5). The
                        // early return skips the generic 400 fallback.
                        this.callback.invoke(Boolean.FALSE, TclStatusCode.Companion.fromCode(error != null ? Integer.valueOf(error.getStatus()) : null));
                        return Unit.INSTANCE;
                    }
                }
            } catch (Exception e) {
                // Read or parse failures are only logged, and execution continues to the generic
                // 400 handling.
                LogHelper.logException(e, new StringBuilder("Failed to parse error body: "), "BindingManager");
            }
            Log.d("EX", "HTTP 400: " + message);
            // This is reached when the 400 body is absent, empty, unparsable or parses to null.
            this.callback.invoke(Boolean.FALSE, TclStatusCode.ServerError);
        }
        return Unit.INSTANCE;
    }
}
