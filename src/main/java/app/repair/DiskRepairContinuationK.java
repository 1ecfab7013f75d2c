/*
 * Saved locals, including a name, a reader and a handle, for a suspended
 * RepairManager.refreshAuthAndRepair call.
 */
package app.repair;

public final class DiskRepairContinuationK extends V5.c_2 {
    public int label;
    public String name;
    public RepairSession item;
    public RepairManager owner;
    public OnceAction handle;
    public Object result;
    public Object value;
    public Z6.P0_2 reader;
    public final RepairManager outer;

    public DiskRepairContinuationK(RepairManager outer, V5.c_2 continuation) {
        super(continuation);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Only bit 31 is set, so label 1 becomes 0x80000001.
        this.label |= Integer.MIN_VALUE;
        // The three arguments are null; refreshAuthAndRepair is handed this continuation to resume
        // from.
        return outer.refreshAuthAndRepair(null, null, null, this);
    }
}
