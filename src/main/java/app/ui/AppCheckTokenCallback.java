/*
 * Resumes the stored continuation with a value chosen by variant, then returns O5.r.a. Variant 0
 * expects a Boolean and resumes with O5.r.a, while any other variant expects an AppCheckToken and
 * resumes with its token string.
 */
package app.ui;

import com.google.firebase.appcheck.AppCheckToken;

public final class AppCheckTokenCallback implements d6.l_2 {
    public final int variant;
    public final T5.m_2 continuation;

    @Override
    public final Object invoke(Object value) {
        Object resumeValue;
        switch (this.variant) {
            case 0:
                ((Boolean) value).getClass();
                resumeValue = O5.r.a;
                this.continuation.resumeWith(resumeValue);
                break;
            default:
                resumeValue = ((AppCheckToken) value).getToken();
                this.continuation.resumeWith(resumeValue);
                break;
        }
        return O5.r.a;
    }

    public AppCheckTokenCallback(T5.m_2 continuation, int variant) {
        this.variant = variant;
        this.continuation = continuation;
    }
}
