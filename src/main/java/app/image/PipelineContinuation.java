/*
 * Continuation state for ThumbnailMutexRunner.runLocked. It keeps the resume value, the state
 * label, a result slot and the pending PipelineRequest across suspension.
 */
package app.image;

import app.coroutines.InterceptedContinuation;
import app.pipeline.PipelineRequest;

/**
 * Helper for continuation with label = label or 0x80000000
 */
public final class PipelineContinuation extends InterceptedContinuation {
    public final ThumbnailMutexRunner pipeline;
    public Object value;
    public int label;
    public Object result;
    public PipelineRequest request;

    public PipelineContinuation(ThumbnailMutexRunner pipeline, InterceptedContinuation completion) {
        super(completion);
        this.pipeline = pipeline;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.value = $result;
        this.label |= Integer.MIN_VALUE;
        // Resumption re-enters runLocked with a null first argument, and the sign bit in label
        // marks the call as a resume.
        return this.pipeline.runLocked(null, this);
    }
}
