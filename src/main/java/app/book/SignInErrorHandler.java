/*
 * Turns an HttpException from library sign-in into a single SignInResultCallback call that reports
 * failure, run as a coroutine body. create copies the view model, exception and callback into a
 * new instance for the continuation, and invoke runs it at once. invokeSuspend picks a
 * TclStatusCode from the HTTP code. A 400 tries the server's JSON error body first, a 429 maps to
 * RateLimit, and everything else maps to ServerError, including a 400 whose body can't be used.
 */
package app.book;

import android.util.Log;

import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import okhttp3.ResponseBody;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import app.analytics.LogHelper;
import retrofit2.Response;
import kotlin.ResultKt;
import app.ui.SignInResultCallback;

import com.squareup.moshi.Moshi;

import retrofit2.HttpException;

import tw.zallevia.voler.enums.TclStatusCode;
import tw.zallevia.voler.protocols.TclError;
import tw.zallevia.voler.protocols.TclLibrarySignInApiResponse;

public final class SignInErrorHandler extends SuspendLambda implements Function2<Object, Object, Object> {

    public final HttpException exception;

    public final SignInResultCallback callback;

    public final AppViewModel viewModel;

    public SignInErrorHandler(AppViewModel appviewmodel, HttpException httpexception, SignInResultCallback signinresultcallback, Continuation continuation) {
        super(2, continuation);
        viewModel = appviewmodel;
        exception = httpexception;
        callback = signinresultcallback;
    }

    public Continuation create(Object obj, Continuation continuation) {
        return new SignInErrorHandler(viewModel, exception, callback, continuation);
    }

    public Object invoke(Object obj, Object obj1) {
        return ((SignInErrorHandler)create((CoroutineScope)obj, (Continuation)obj1)).invokeSuspend(Unit.INSTANCE);
    }

    public Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutinesingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // ResultKt.throwOnFailure rethrows a failure the coroutine was resumed with, so in that
        // case no callback runs.
        ResultKt.throwOnFailure(obj);
        HttpException ex = exception;
        SignInResultCallback callback1 = callback;
        int code = ex.code();
        String message = ex.message();
        switch (code) {
            case 400: 
                try
                {
                    Response response1 = ex.response();
                    ResponseBody responsebody;
                    String body;
                    if (response1 != null && (responsebody = response1.errorBody()) != null)
                    {
                        // OkHttp's ResponseBody.string() reads the whole body and can be read only
                        // once, so the text is kept in body.
                        body = responsebody.string();
                    } else
                    {
                        body = null;
                    }
                    if (body != null)
                    {
                        // A new Moshi instance is built on every call. Malformed JSON or an I/O
                        // error while reading throws into the catch, which logs it and falls
                        // through to the generic 400 reply.
                        TclLibrarySignInApiResponse apiresponse = (TclLibrarySignInApiResponse) (new Moshi.Builder()).build().adapter(TclLibrarySignInApiResponse.class).fromJson(body);
                        if (apiresponse != null)
                        {
                            Boolean boolean1 = Boolean.valueOf(false);
                            TclStatusCode.Companion companion1 = TclStatusCode.Companion;
                            TclError error = apiresponse.getError();
                            Integer integer;
                            // A response without an error object passes null to fromCode instead
                            // of a status number.
                            if (error != null) {
                                integer = Integer.valueOf(error.getStatus());
                            } else {
                                integer = null;
                            }
                            callback1.invoke(boolean1, companion1.fromCode(integer), null, "");
                            // Returning here skips the generic 400 reply, so the callback fires
                            // only once.
                            return Unit.INSTANCE;
                        }
                    }
                }
                catch (Exception exception1)
                {
                    LogHelper.logException(exception1, new StringBuilder("Failed to parse error body: "), "SignInWithLibraryVM");
                }
                Log.d("EX", (new StringBuilder("HTTP 400: ")).append(message).toString());
                // This is reached when there is no error body, when the body parses to null, or
                // when parsing threw.
                callback1.invoke(Boolean.valueOf(false), TclStatusCode.ServerError, null, "");
                return Unit.INSTANCE;
            case 429: 
                Log.d("EX", (new StringBuilder("HTTP 429 Rate Limit: ")).append(message).toString());
                callback1.invoke(Boolean.valueOf(false), TclStatusCode.RateLimit, null, "");
                return Unit.INSTANCE;
        }
        // For example, a 503 with the message "Service Unavailable" logs "HTTP 503: Service
        // Unavailable" and reports ServerError.
        Log.d("EX", (new StringBuilder("HTTP ")).append(code).append(": ").append(message).toString());
        callback1.invoke(Boolean.valueOf(false), TclStatusCode.ServerError, null, "");
        return Unit.INSTANCE;
    }

}
