/*
 * Saved locals for a suspended RepairManager.executePendingDecision call, which takes only this
 * continuation.
 */
package app.repair;

public final class DiskRepairContinuationG extends V5.c_2 {
    public int label;
    public Object result;
    public Object value;
    public final RepairManager outer;
    public RepairManager owner;
    public RepairSession item;

    public DiskRepairContinuationG(RepairManager outer, V5.c_2 continuation) {
        super(continuation);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Marks the label's top bit before re-entering the method; the low bits are preserved.
        this.label |= Integer.MIN_VALUE;
        return outer.executePendingDecision(this);
    }
}
