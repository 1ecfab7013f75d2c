/*
 * Holds the suspended state of ApiKeyFetcher.runVerificationChain. invokeSuspend stores the
 * awaited result, flags the label with the sign bit so the method treats the call as a resume, and
 * re-enters it with this continuation. The error field lets a TurnstileException be kept across a
 * suspension, and verifier keeps the fetcher.
 */
package app.apikey;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

import app.coroutines.InterceptedContinuation;
import tw.zallevia.voler.security.APIKeyFetchException;
import tw.zallevia.voler.security.ApiKeyFetcher;
import tw.zallevia.voler.security.TurnstileException;

public final class TurnstileStepContinuation extends InterceptedContinuation {
    public ApiKeyFetcher verifier;
    public TurnstileException error;
    public int label;
    public final ApiKeyFetcher owner;
    public Object result;

    public TurnstileStepContinuation(ApiKeyFetcher owner, InterceptedContinuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException, APIKeyFetchException.AllVerificationsFailed {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return owner.runVerificationChain(this);
    }
}
