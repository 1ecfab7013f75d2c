/*
 * Saved locals, including two owner slots and a handle, for a suspended
 * RepairManager.confirmPendingRepair call.
 */
package app.repair;

public final class DiskRepairContinuationI extends V5.c_2 {
    public int label;
    public Object result;
    public final RepairManager outer;
    public RepairManager owner;
    public RepairManager savedOwner;
    public Object value;
    public OnceAction handle;

    public DiskRepairContinuationI(RepairManager outer, V5.c_2 continuation) {
        super(continuation);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Only bit 31 changes, so the low bits of label survive into the re-entered call.
        this.label |= Integer.MIN_VALUE;
        return this.outer.confirmPendingRepair(this);
    }
}
