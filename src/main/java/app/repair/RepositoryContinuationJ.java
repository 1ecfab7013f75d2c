/*
 * Saved iterator and index for a suspended RepairLiveOperations.syncAllBooks call looping over
 * books.
 */
package app.repair;

import java.util.Iterator;

public final class RepositoryContinuationJ extends V5.c_2 {
    public int label;
    public Iterator iterator;
    public Object result;
    public final RepairLiveOperations outer;
    public int index;

    public RepositoryContinuationJ(RepairLiveOperations outer, V5.c_2 continuation) {
        super(continuation);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Only bit 31 changes, so label 4 becomes 0x80000004.
        this.label |= Integer.MIN_VALUE;
        // The first argument is null; syncAllBooks is handed this continuation to resume from.
        return outer.syncAllBooks(null, this);
    }
}
