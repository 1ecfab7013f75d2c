package app.ui;

import kotlin.Unit;
import app.book.PendingDecisionResolver;
import app.book.RepairCheckViewModel;
import app.book.RestoreStepRunner;
import app.book.StateRequestRunner;
import kotlin.jvm.functions.Function0;
import app.repair.RepairTrigger;

/**
 * Starts one of three repair steps on a RepairCheckViewModel, chosen by a fixed caseIndex. Each
 * branch builds a different runner object and hands it to startRepair, then returns Unit.
 */
public final class ViewModelActionLambda implements Function0<Unit> {
    public final int caseIndex;
    public final RepairCheckViewModel viewModel;

    public ViewModelActionLambda(RepairCheckViewModel viewModel, int caseIndex) {
        this.caseIndex = caseIndex;
        this.viewModel = viewModel;
    }

    @Override
    public final Unit invoke() {
        // 0 selects RestoreStepRunner, 1 selects PendingDecisionResolver, and any other value
        // selects StateRequestRunner.
        switch (this.caseIndex) {
            case 0:
                RepairCheckViewModel repairCheckViewModel = this.viewModel;
                // The trigger is read from the current report at invocation time, so it reflects
                // the report held when the lambda runs.
                RepairTrigger trigger = repairCheckViewModel.getReport().getTrigger();
                repairCheckViewModel.startRepair(new RestoreStepRunner(trigger));
                return Unit.INSTANCE;
            case 1:
                RepairCheckViewModel repairCheckViewModel2 = this.viewModel;
                // Calling getClass() on a null view model throws NullPointerException before
                // startRepair is reached.
                repairCheckViewModel2.getClass();
                repairCheckViewModel2.startRepair(new PendingDecisionResolver());
                return Unit.INSTANCE;
            default:
                RepairCheckViewModel repairCheckViewModel3 = this.viewModel;
                repairCheckViewModel3.getClass();
                repairCheckViewModel3.startRepair(new StateRequestRunner());
                return Unit.INSTANCE;
        }
    }
}
