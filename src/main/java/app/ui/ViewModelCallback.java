package app.ui;

import app.book.FinishedResult;
import app.book.LibraryViewModel;
import app.book.RepairCheckViewModel;
import app.repair.DiagnosisResult;
import app.repair.RepairManager;

import app.function.a_2;

import app.glue.b0_2;

/**
 * Kind 0 starts loading. Any other kind sets up the repair check from a finished diagnosis.
 */
public final class ViewModelCallback implements a_2 {
    public final int kind;
    public final LibraryViewModel viewModel;

    public ViewModelCallback(LibraryViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.viewModel.startLoading();
                return O5.r.a;
            default:
                LibraryViewModel libraryViewModel = this.viewModel;
                Object value = libraryViewModel.status.getValue();
                FinishedResult finished = value instanceof FinishedResult ? (FinishedResult) value : null;
                DiagnosisResult result = finished != null ? finished.result : null;
                // Only a FinishedResult status with a non-null result goes on. Any other status
                // does nothing.
                if (result != null) {
                    LibraryViewModel libraryViewModel2 = this.viewModel;
                    b0_2 argHolder = libraryViewModel2.result;
                    // j is called only while the holder's value is null, so a later call leaves an
                    // existing value in place.
                    if (argHolder.getValue() == null) {
                        argHolder.j(null, new RepairCheckViewModel(result, RepairManager.sharedStore.getDispatcher(), androidx.lifecycle.S_2.i(libraryViewModel2)));
                    }
                }
                return O5.r.a;
        }
    }
}
