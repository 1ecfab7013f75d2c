/*
 * Continuation frame for TimeSyncService.fetchServerTime that keeps the service, an owner and a
 * timestamp across suspension; on resume it stores the result, sets the sign bit of label and
 * calls fetchServerTime again with itself.
 */
package app.sync;

public final class BindingRevalidationContinuation extends V5.c_2 {
    public TimeSyncService owner;
    public long timestamp;
    public final TimeSyncService service;

    public BindingRevalidationContinuation(TimeSyncService timeSyncService, V5.c_2 continuation) {
        super(continuation);
        this.service = timeSyncService;
    }

    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return TimeSyncService.fetchServerTime(this.service, this);
    }
}
