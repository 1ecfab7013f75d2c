/*
 * Holds the suspended state of ApiKeyFetcher.requestApiKey between suspension points.
 * invokeSuspend records the awaited result, flags the label as a resume and calls requestApiKey
 * again with this continuation, so the null arguments are placeholders. The fields give the method
 * space to keep a KeyPair, a timestamp, a VerificationMethod, the fetcher and an extra argument
 * across a suspension.
 */
package app.apikey;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

import app.coroutines.InterceptedContinuation;
import tw.zallevia.voler.security.APIKeyFetchException;
import tw.zallevia.voler.security.ApiKeyFetcher;

public final class KeyPairStepContinuation extends InterceptedContinuation {
    public KeyPair keyPair;
    public Object arg;
    public long timestamp;
    public ApiKeyFetcher client;
    public final ApiKeyFetcher owner;
    public int label;
    public VerificationMethod key;
    public Object result;

    public KeyPairStepContinuation(ApiKeyFetcher apiKeyFetcher, InterceptedContinuation continuation) {
        super(continuation);
        this.owner = apiKeyFetcher;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException, APIKeyFetchException.ChallengeRequestFailed, APIKeyFetchException.DecryptionFailed, APIKeyFetchException.GetApiKeyFailed, APIKeyFetchException.NetworkError, APIKeyFetchException.SigningFailed {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The high bit in label marks this call as a resume under the Kotlin suspend convention.
        return owner.requestApiKey(null, null, this);
    }
}
