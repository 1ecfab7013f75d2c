/*
 * Carries state between resumptions of APIKeyManager.requestApiKey, calling it again on the stored
 * manager with false and this object whenever invokeSuspend runs.
 */
package app.apikey;

import tw.zallevia.voler.security.APIKeyManager;

public final class HelperContinuation extends V5.c_2 {

    public final APIKeyManager guardRef;

    public Object result;

    public int stateBits;

    public HelperContinuation(APIKeyManager apiKeyManager, V5.c_2 continuation) {
        super(continuation);
        this.guardRef = apiKeyManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateBits |= Integer.MIN_VALUE;
        return this.guardRef.requestApiKey(false, this);
    }
}
