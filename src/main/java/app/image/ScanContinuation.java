/*
 * Continuation state for PdfPageThumbnailProvider.getThumbnail, saving the resume value, the
 * label, an index and a provider across suspension.
 */
package app.image;

import app.coroutines.InterceptedContinuation;

/**
 * Helper for continuation with label = label or 0x80000000
 */
public final class ScanContinuation extends InterceptedContinuation {
    public Object value;
    public int label;
    public int index;
    public PdfPageThumbnailProvider provider;
    public final PdfPageThumbnailProvider owner;

    public ScanContinuation(PdfPageThumbnailProvider owner, InterceptedContinuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.value = $result;
        // Flagging the label's sign bit marks the call as a resume before getThumbnail re-enters
        // with this object.
        this.label |= Integer.MIN_VALUE;
        return this.owner.getThumbnail(0, this);
    }
}
