/*
 * Holds the suspended state of ApiKeyFetcher.fetchApiKeyWithFallback between suspension points.
 * When the awaited work finishes, invokeSuspend records the outcome and calls that method again
 * with this object, so it can carry on from its stored position. The key and client fields give
 * the method a place to keep its VerificationMethod and fetcher across a suspension.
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

public final class ApiKeyFetchContinuation extends InterceptedContinuation {
    public VerificationMethod key;
    public ApiKeyFetcher client;
    public final ApiKeyFetcher owner;
    /**
     * Position in the suspend state machine; the sign bit is set each time the call is resumed.
     */
    public int label;
    public Object result;

    public ApiKeyFetchContinuation(ApiKeyFetcher apiKeyFetcher, InterceptedContinuation continuation) {
        super(continuation);
        this.owner = apiKeyFetcher;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException, APIKeyFetchException.AllVerificationsFailed, APIKeyFetchException.ChallengeRequestFailed, APIKeyFetchException.DecryptionFailed, APIKeyFetchException.GetApiKeyFailed, APIKeyFetchException.NetworkError, APIKeyFetchException.SigningFailed {
        this.result = obj;
        // Under the Kotlin suspend convention, a flagged label tells the re-entered method that
        // this is a resume and not a fresh call. The method then works from this continuation, so
        // the null arguments are placeholders.
        this.label |= Integer.MIN_VALUE;
        return owner.fetchApiKeyWithFallback(null, null, this);
    }
}
