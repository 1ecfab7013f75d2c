/*
 * Holds the suspended state of ApiKeyFetcher.fetchApiKeyForMode. invokeSuspend stores the awaited
 * result, flags the label as a resume and re-enters that method with this continuation. arg keeps
 * a value across the suspension.
 */
package app.apikey;

import app.coroutines.InterceptedContinuation;
import tw.zallevia.voler.security.ApiKeyFetcher;

public final class AuthStepContinuation extends InterceptedContinuation {
    public final ApiKeyFetcher owner;
    public int label;
    public Object result;
    public Object arg;

    public AuthStepContinuation(ApiKeyFetcher apiKeyFetcher, InterceptedContinuation continuation) {
        super(continuation);
        this.owner = apiKeyFetcher;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return owner.fetchApiKeyForMode(null, this);
    }
}
