package app.sync;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import retrofit2.HttpException;

import app.continuation.Continuation2;
import app.core.ResponseBody;
import app.coroutines.ArityLambda;
import app.function.BinaryFunction;
import app.http.HttpResponse;
import app.intrinsics.CoroutineSingletons;
import app.logging.LogHelper;
import app.result.CoroutineUtils;
import app.scope.CoroutineScope;
import app.unit.UnitValue;
import tw.zallevia.voler.enums.TclStatusCode;
import tw.zallevia.voler.protocols.TclError;
import tw.zallevia.voler.protocols.TclSiteCredentialResponse;

/**
 * Maps an HttpException from adding a site to a callback result. Every path reports FALSE exactly
 * once.
 */
public final class AddSiteHttpErrorHandler extends ArityLambda implements BinaryFunction {

    public final BindingManager bindingManager;

    public final HttpException exception;

    public final String siteId;

    public final BinaryFunction callback;

    public AddSiteHttpErrorHandler(BindingManager bindingManager, HttpException httpException, String siteId, BinaryFunction binaryFunction, Continuation2 continuation) {
        super(2, continuation);
        this.bindingManager = bindingManager;
        this.exception = httpException;
        this.siteId = siteId;
        this.callback = binaryFunction;
    }

    @Override
    public final Continuation2 create(Object value, Continuation2 continuation) {
        return new AddSiteHttpErrorHandler(this.bindingManager, this.exception, this.siteId, this.callback, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((AddSiteHttpErrorHandler) create((CoroutineScope) scope, (Continuation2) completion)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        CoroutineUtils.throwOnFailure(result);
        int code = this.exception.c;
        String message = this.exception.e;
        // 429 maps to RateLimit and sends no Crashlytics report.
        if (code == 429) {
            Log.d("EX", "HTTP 429 Rate Limit: " + message);
            this.callback.invoke(Boolean.FALSE, TclStatusCode.RateLimit);
        } else if (code != 400) {
            Log.d("EX", "HTTP " + code + ": " + message);
            FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
            instance.setCustomKey("error_type", "binding_add_site_http_exception");
            instance.setCustomKey("site_id", this.siteId);
            instance.setCustomKey("http_code", code);
            instance.log("BindingManager.addSite() HTTP exception: " + code + " - " + message);
            this.callback.invoke(Boolean.FALSE, TclStatusCode.ServerError);
        } else {
            // A 400 body is parsed as TclSiteCredentialResponse, so the server's own status
            // reaches the callback.
            try {
                HttpResponse httpResponse = this.exception.f;
                String errorText = null;
                if (httpResponse != null) {
                    ResponseBody body = httpResponse.errorBody;
                    if (body != null) {
                        errorText = body.readText();
                    }
                }
                // An empty body makes Gson return null, which falls through to ServerError.
                if (errorText != null) {
                    TclSiteCredentialResponse tclSiteCredentialResponse = new Gson().fromJson(errorText, TclSiteCredentialResponse.class);
                    if (tclSiteCredentialResponse != null) {
                        TclError error = tclSiteCredentialResponse.getError();
                        // Without an error object, fromCode receives null. The early return avoids
                        // a second callback.
                        this.callback.invoke(Boolean.FALSE, TclStatusCode.Companion.fromCode(error != null ? Integer.valueOf(error.getStatus()) : null));
                        return UnitValue.INSTANCE;
                    }
                }
            } catch (Exception e) {
                // Malformed JSON is only logged and then falls through, so the callback still
                // fires once.
                LogHelper.logException(e, new StringBuilder("Failed to parse error body: "), "BindingManager");
            }
            // Reached when the body is absent, cannot be parsed, or parses to null.
            Log.d("EX", "HTTP 400: " + message);
            this.callback.invoke(Boolean.FALSE, TclStatusCode.ServerError);
        }
        return UnitValue.INSTANCE;
    }
}
