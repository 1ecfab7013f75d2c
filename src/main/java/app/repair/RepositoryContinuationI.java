/*
 * Saved state for a suspended RepairLiveOperations.refetchBookshelf call; only label and result
 * are kept.
 */
package app.repair;

public final class RepositoryContinuationI extends V5.c_2 {
    public int label;
    public Object result;
    public final RepairLiveOperations outer;

    public RepositoryContinuationI(RepairLiveOperations outer, V5.c_2 continuation) {
        super(continuation);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the top bit of label while keeping its low bits.
        this.label |= Integer.MIN_VALUE;
        return outer.refetchBookshelf(this);
    }
}
