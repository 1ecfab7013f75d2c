/*
 * Continuation state for PdfPageThumbnailProvider.loadPage, keeping the resume result and the
 * state label across suspension.
 */
package app.image;

import app.coroutines.InterceptedContinuation;

/**
 * Helper for continuation with label = label or 0x80000000
 */
public final class DecodeContinuation extends InterceptedContinuation {
    public Object result;
    public int label;
    public final PdfPageThumbnailProvider owner;

    public DecodeContinuation(PdfPageThumbnailProvider owner, InterceptedContinuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // Setting the sign bit marks the call as a resume before loadPage is re-entered with this
        // same object.
        this.label |= Integer.MIN_VALUE;
        return this.owner.loadPage(0, this);
    }
}
