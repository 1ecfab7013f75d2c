/*
 * Holds the suspended state of ApiKeyFetcher.runUserQrVerification. invokeSuspend stores the
 * awaited result, flags the label as a resume and calls that method again with this continuation.
 * The verifier field keeps the fetcher across the suspension.
 */
package app.apikey;

import app.coroutines.InterceptedContinuation;
import tw.zallevia.voler.security.ApiKeyFetcher;

public final class ChallengeStepContinuation extends InterceptedContinuation {
    public ApiKeyFetcher verifier;
    public int label;
    public final ApiKeyFetcher owner;
    public Object result;

    public ChallengeStepContinuation(ApiKeyFetcher owner, InterceptedContinuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return owner.runUserQrVerification(this);
    }
}
