/*
 * Holds the suspended state of QRCodeVerifier.generateQrCode. invokeSuspend stores the awaited
 * result, flags the label as a resume and re-enters that method with this object. The fields can
 * keep the dialog state, the callback, a pending value and an argument across the suspension.
 */
package app.apikey;

import app.concurrent.QrVerificationCallback;
import app.coroutines.InterceptedContinuation;
import tw.zallevia.voler.security.QRCodeVerifier;

public final class ShowDialogContinuation extends InterceptedContinuation {
    public int label;
    public Object pending;
    public VerificationDialogState state;
    public final QRCodeVerifier owner;
    public QrVerificationCallback scope;
    public Object arg;
    public Object result;

    public ShowDialogContinuation(QRCodeVerifier owner, InterceptedContinuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return owner.generateQrCode(null, this);
    }
}
