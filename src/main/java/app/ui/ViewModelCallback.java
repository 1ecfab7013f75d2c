/*
 * Callback run from the UI for a LibraryViewModel. Kind 0 calls startLoading. Any other kind
 * builds a RepairCheckViewModel from the finished diagnosis result and stores it in the view
 * model's result flow. That path does nothing unless status holds a FinishedResult with a non-null
 * result.
 */
package app.ui;

import app.book.FinishedResult;
import app.book.LibraryViewModel;
import app.book.RepairCheckViewModel;
import app.repair.DiagnosisResult;
import app.repair.RepairManager;

import app.coroutine.CloseableScope;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class ViewModelCallback implements Function0 {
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
                return Unit.INSTANCE;
            default:
                LibraryViewModel libraryViewModel = this.viewModel;
                Object value = libraryViewModel.status.getValue();
                // Any other status value, null included, gives null, and the method returns
                // without change.
                FinishedResult finished = value instanceof FinishedResult ? (FinishedResult) value : null;
                DiagnosisResult result = finished != null ? finished.getResult() : null;
                if (result != null) {
                    LibraryViewModel libraryViewModel2 = this.viewModel;
                    MutableStateFlow argHolder = libraryViewModel2.result;
                    // The view model is set only while the holder's value is null, so a later call leaves an
                    // existing value in place.
                    if (argHolder.getValue() == null) {
                        // compareAndSet(null, ...) writes only if the value is still null at that
                        // moment. The new view model gets RepairManager's shared instance and a
                        // CloseableScope on the view model scope's coroutine context.
                        argHolder.compareAndSet(null, new RepairCheckViewModel(result, RepairManager.Companion.getInstance(), new CloseableScope(androidx.lifecycle.ViewModelKt.getViewModelScope(libraryViewModel2).getCoroutineContext())));
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
