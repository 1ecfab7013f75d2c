/*
 * Holds the suspended state of QRCodeVerifier.runVerificationFlow. invokeSuspend stores the
 * awaited result, flags the label as a resume and calls that method again with this continuation.
 * The verifier field keeps the verifier across the suspension.
 */
package app.apikey;

import app.coroutines.InterceptedContinuation;
import tw.zallevia.voler.security.QRCodeVerifier;

public final class VerifierContinuation extends InterceptedContinuation {
    public QRCodeVerifier verifier;
    public int label;
    public final QRCodeVerifier owner;
    public Object result;

    public VerifierContinuation(QRCodeVerifier owner, InterceptedContinuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return owner.runVerificationFlow(this);
    }
}
