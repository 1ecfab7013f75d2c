package app.sync;

import app.continuation.Continuation2;
import app.coroutines.ArityLambda;
import app.function.BinaryFunction;
import app.intrinsics.CoroutineSingletons;
import app.result.CoroutineUtils;
import app.scope.CoroutineScope;
import app.unit.UnitValue;
import tw.zallevia.voler.enums.TclStatusCode;
import tw.zallevia.voler.protocols.TclError;
import tw.zallevia.voler.protocols.TclSiteCredentialResponse;

/**
 * Coroutine body that reports a failed credential response to the callback.
 */
public final class CredentialResponseNotifier extends ArityLambda implements BinaryFunction {

    public final BinaryFunction callback;

    public final TclSiteCredentialResponse response;

    public CredentialResponseNotifier(BinaryFunction binaryFunction, TclSiteCredentialResponse tclSiteCredentialResponse, Continuation2 continuation) {
        super(2, continuation);
        this.callback = binaryFunction;
        this.response = tclSiteCredentialResponse;
    }

    @Override
    public final Continuation2 create(Object value, Continuation2 continuation) {
        return new CredentialResponseNotifier(this.callback, this.response, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((CredentialResponseNotifier) create((CoroutineScope) scope, (Continuation2) completion)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        CoroutineUtils.throwOnFailure(result);
        BinaryFunction binaryFunction = this.callback;
        TclStatusCode.Companion companion = TclStatusCode.Companion;
        // With no error object, num stays null and fromCode receives null.
        TclError error = this.response.getError();
        Integer num = null;
        if (error != null) {
            num = Integer.valueOf(error.getStatus());
        }
        // The flag is always FALSE, even when the response has no error. An error status of 401
        // passes 401 to fromCode.
        binaryFunction.invoke(Boolean.FALSE, companion.fromCode(num));
        return UnitValue.INSTANCE;
    }
}
