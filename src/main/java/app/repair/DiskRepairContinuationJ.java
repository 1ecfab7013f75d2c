/*
 * Saved locals of a suspended RepairManager.checkApiKeyConfirmation call; only the owner is kept.
 */
package app.repair;

public final class DiskRepairContinuationJ extends V5.c_2 {
    public int label;
    public Object result;
    public final RepairManager outer;
    public RepairManager owner;

    public DiskRepairContinuationJ(RepairManager outer, V5.c_2 continuation) {
        super(continuation);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the top bit of label while keeping its low bits unchanged.
        this.label |= Integer.MIN_VALUE;
        return outer.checkApiKeyConfirmation(null, this);
    }
}
