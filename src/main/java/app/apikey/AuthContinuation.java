/*
 * Carries state between resumptions of APIKeyManager.fetchApiKey, re-entering it with the stored
 * manager and this object each time invokeSuspend runs.
 */
package app.apikey;

import tw.zallevia.voler.security.APIKeyManager;

public final class AuthContinuation extends V5.c_2 {
    public final APIKeyManager guardRef;

    public boolean finished;

    public Object result;

    public int stateBits;

    public APIKeyManager guard;

    public AuthContinuation(APIKeyManager apiKeyManager, V5.c_2 continuation) {
        super(continuation);
        this.guardRef = apiKeyManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets only the highest bit, keeping any lower bits already stored in stateBits.
        this.stateBits |= Integer.MIN_VALUE;
        return APIKeyManager.fetchApiKey(this.guardRef, false, false, this);
    }
}
