/*
 * Coroutine body that reports a site-credential response to the callback as a failure, deriving
 * the status from the response's error object. invoke copies the callback and response into a
 * fresh instance for the given completion and runs invokeSuspend, which never suspends.
 */
package app.sync;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import tw.zallevia.voler.enums.TclStatusCode;
import tw.zallevia.voler.protocols.TclError;
import tw.zallevia.voler.protocols.TclSiteCredentialResponse;

public final class CredentialResponseNotifier extends SuspendLambda implements Function2<Object, Object, Object> {

    public final Function2 callback;

    public final TclSiteCredentialResponse response;

    public CredentialResponseNotifier(Function2 binaryFunction, TclSiteCredentialResponse tclSiteCredentialResponse, Continuation continuation) {
        super(2, continuation);
        this.callback = binaryFunction;
        this.response = tclSiteCredentialResponse;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new CredentialResponseNotifier(this.callback, this.response, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((CredentialResponseNotifier) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        Function2 binaryFunction = this.callback;
        TclStatusCode.Companion companion = TclStatusCode.Companion;
        // With no error object, num stays null and fromCode(null) decides the status. Otherwise
        // the error's status is boxed, so status 7 becomes fromCode(7).
        TclError error = this.response.getError();
        Integer num = null;
        if (error != null) {
            num = Integer.valueOf(error.getStatus());
        }
        // The first argument is always FALSE, even when the response carries a status, so this
        // path never reports success.
        binaryFunction.invoke(Boolean.FALSE, companion.fromCode(num));
        return Unit.INSTANCE;
    }
}
