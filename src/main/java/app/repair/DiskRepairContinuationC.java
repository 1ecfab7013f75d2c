/*
 * Saved locals, including the session iterator and current item, for a suspended
 * RepairManager.clearSessionData call.
 */
package app.repair;

import java.util.Iterator;

public final class DiskRepairContinuationC extends V5.c_2 {
    public int label;
    public Object result;
    public RepairSession item;
    public Iterator iterator;
    public final RepairManager outer;
    public RepairManager owner;

    public DiskRepairContinuationC(RepairManager outer, V5.c_2 continuation) {
        super(continuation);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets only the top bit, leaving the low bits of label unchanged.
        this.label |= Integer.MIN_VALUE;
        // The argument is null; clearSessionData is handed this object to resume from.
        return outer.clearSessionData(null, this);
    }
}
