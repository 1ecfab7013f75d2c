/*
 * Holds the state of a repair check. startLoading sets status to LoadingState and launches
 * SyncReportBuilder on viewModelScope. consumeResult takes the finished RepairCheckViewModel from
 * result, clears it, and starts another load if that result is still running. The public fields
 * point at the same flow objects as the private ones, not at copies.
 */
package app.book;

import android.app.Application;
import app.repair.RepairLiveOperations;
import app.repair.RepairManager;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class LibraryViewModel extends androidx.lifecycle.AndroidViewModel {

    /**
     * The RepairManager is built from a new RepairLiveOperations only on first access.
     */
    public final Lazy<RepairManager> repository = LazyKt.lazy(new RepairLiveOperations()::getRepairManager);

    public LibraryViewModel(Application application) {
        super(application);
    }

    public final MutableStateFlow<CaptchaStateBase> status = StateFlowKt.<CaptchaStateBase>MutableStateFlow(CaptchaStateNone.INSTANCE);

    /**
     * Field initializers run in textual order, so status must stay declared above this alias or
     * the alias would be null.
     */
    public final MutableStateFlow<CaptchaStateBase> publicStatus = status;

    public final MutableStateFlow<RepairCheckViewModel> result = StateFlowKt.<RepairCheckViewModel>MutableStateFlow(null);

    public final MutableStateFlow<RepairCheckViewModel> publicResult = result;

    public final void startLoading() {
        // A call made while already loading returns here, so no second load is launched.
        if (status.getValue() instanceof LoadingState) {
            return;
        }
        LoadingState loadingstate = LoadingState.instance;
        status.setValue(loadingstate);
        BuildersKt.launch(androidx.lifecycle.ViewModelKt.getViewModelScope(this), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> new SyncReportBuilder(this).build(cont));
    }

    public final void consumeResult() {
        RepairCheckViewModel repaircheckviewmodel = (RepairCheckViewModel)result.getValue();
        if (repaircheckviewmodel == null) {
            return;
        }
        result.setValue(null);
        if (repaircheckviewmodel.running) {
            startLoading();
        }
    }

}
