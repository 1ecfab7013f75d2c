/*
 * Saved locals for a suspended RepairManager.evaluateRepair call, including its stage, skip and
 * clear flags and the cleanup result.
 */
package app.repair;

public final class DiskRepairContinuationH extends V5.c_2 {
    public int label;
    public RepairSession item;
    public RepairUploadSummary state;
    public RepairManager owner;
    public int stage;
    public Object value;
    public boolean skipped;
    public boolean cleared;
    public StorageCleanupResult cleanupResult;
    public Object result;
    public final RepairManager outer;
    public OnceAction handle;

    public DiskRepairContinuationH(RepairManager outer, V5.c_2 continuation) {
        super(continuation);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets bit 31 of label; the remaining bits keep their value, so label 3 becomes
        // 0x80000003.
        this.label |= Integer.MIN_VALUE;
        // The three arguments are null; evaluateRepair receives this continuation to resume from.
        return outer.evaluateRepair(null, null, null, this);
    }
}
