/*
 * Saved locals, including the application and the repository, for a suspended
 * RepairLiveOperations.runRepair call.
 */
package app.repair;

import tw.zallevia.voler.TaiwanCloudLibraryApplication;

public final class RepositoryContinuationA extends V5.c_2 {
    public int label;
    public Object result;
    public TaiwanCloudLibraryApplication application;
    public final RepairLiveOperations outer;
    public RepairLiveOperations repository;

    public RepositoryContinuationA(RepairLiveOperations outer, V5.c_2 continuation) {
        super(continuation);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets only bit 31 of label, so the low bits of label stay unchanged for the re-entered
        // call.
        this.label |= Integer.MIN_VALUE;
        // runRepair takes no arguments of its own besides this continuation.
        return outer.runRepair(this);
    }
}
