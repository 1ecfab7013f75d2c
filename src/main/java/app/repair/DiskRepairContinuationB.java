/*
 * Holds the saved locals of a suspended RepairManager.runRepair call so the call can pick up where
 * it stopped.
 */
package app.repair;

public final class DiskRepairContinuationB extends V5.c_2 {
    public int label;
    public Object result;
    public RepairManager savedOwner;
    public RepairUploadSummary state;
    public final RepairManager outer;
    public OnceAction handle;

    public DiskRepairContinuationB(RepairManager outer, V5.c_2 continuation) {
        super(continuation);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Integer.MIN_VALUE sets only bit 31, so the low bits stay intact; label 2 becomes
        // 0x80000002.
        this.label |= Integer.MIN_VALUE;
        return outer.runRepair(null, null, null, this);
    }
}
