package app.book;

import app.async.CoroutineBuilders;
import app.glue.MutableStateFlow;
import app.glue.StateFlows;
import app.net.IntroBinding;
import app.repair.RepairLiveOperations;

public final class LibraryViewModel extends androidx.lifecycle.X_2 {

    public final IntroBinding repository = new IntroBinding(new RepairLiveOperations(), 14);

    public final MutableStateFlow status = StateFlows.stateFlowOf(CaptchaStateNone.INSTANCE);

    /**
     * Same object as status, not a read-only copy, so writes through either name are seen by both.
     */
    public final MutableStateFlow publicStatus = status;

    public final MutableStateFlow result = StateFlows.stateFlowOf(null);

    public final MutableStateFlow publicResult = result;

    public final void startLoading() {
        // Already loading: return without launching a second job.
        if (status.getValue() instanceof LoadingState) {
            return;
        }
        LoadingState loadingstate = LoadingState.instance;
        status.updateState(null, loadingstate);
        CoroutineBuilders.launch$default(androidx.lifecycle.S_2.i(this), null, null, new SyncReportBuilder(this, null), 3);
    }

    public final void consumeResult() {
        RepairCheckViewModel repaircheckviewmodel = (RepairCheckViewModel)result.getValue();
        if (repaircheckviewmodel == null) {
            return;
        }
        // Cleared before any reload, so each result is consumed at most once.
        result.setValue(null);
        if (repaircheckviewmodel.running) {
            startLoading();
        }
    }

}
