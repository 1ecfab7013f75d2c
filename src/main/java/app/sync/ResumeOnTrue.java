package app.sync;

public final class ResumeOnTrue implements d6.l_2 {
    public final q6.h_2 continuation;

    public ResumeOnTrue(q6.h_2 cancellableContinuation) {
        this.continuation = cancellableContinuation;
    }

    @Override
    public final Object invoke(Object obj) {
        ((Boolean) obj).getClass();
        q6.h_2 cancellableContinuation = this.continuation;
        boolean matures = cancellableContinuation.w();
        O5.r unit = O5.r.a;
        // The resume is skipped whenever w() returns false.
        if (matures) {
            cancellableContinuation.resumeWith(unit);
        }
        return unit;
    }
}
