package app.ui;

import O5.r;
import app.book.PendingDecisionResolver;
import app.book.RepairCheckViewModel;
import app.book.RestoreStepRunner;
import app.book.StateRequestRunner;
import app.function.a_2;
import repair.RepairTrigger;

/**
 * Starts one repair step chosen by caseIndex. Any index other than 0 or 1 falls to the state
 * request.
 */
public final class ViewModelActionLambda implements a_2 {
    public final int caseIndex;
    public final RepairCheckViewModel viewModel;

    public ViewModelActionLambda(RepairCheckViewModel viewModel, int caseIndex) {
        this.caseIndex = caseIndex;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke() {
        switch (this.caseIndex) {
            case 0:
                RepairCheckViewModel repairCheckViewModel = this.viewModel;
                // The trigger is read from the current report when invoked, not when the lambda is
                // built.
                RepairTrigger trigger = repairCheckViewModel.report.trigger;
                repairCheckViewModel.startRepair(new RestoreStepRunner(trigger, null));
                return r.a;
            case 1:
                RepairCheckViewModel repairCheckViewModel2 = this.viewModel;
                // getClass() dereferences the view model, so a null one fails here with a
                // NullPointerException.
                repairCheckViewModel2.getClass();
                repairCheckViewModel2.startRepair(new PendingDecisionResolver(2, null));
                return r.a;
            default:
                RepairCheckViewModel repairCheckViewModel3 = this.viewModel;
                repairCheckViewModel3.getClass();
                repairCheckViewModel3.startRepair(new StateRequestRunner(2, null));
                return r.a;
        }
    }
}
