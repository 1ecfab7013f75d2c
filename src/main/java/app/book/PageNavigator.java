/*
 * Answers page-turn and audio-setting queries for a PdfViewerViewModel, with kind choosing the
 * query. Kind 0 gives the next page, 1 the layout's current page and 2 the previous page. Kind 3
 * gives a LiveData of the auto-play flag, and any other kind a LiveData of the playback speed.
 * Page queries return null when there is no layout or when the page cannot move; in the second
 * case they also post a toast through the view model's handler.
 */
package app.book;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.functions.Function0;
import app.sync.Layout;
import app.util2.PreferencesUtils;
import android.widget.Toast;

public final class PageNavigator implements Function0<Object> {

    public final int kind;

    public final PdfViewerViewModel viewModel;

    public PageNavigator(PdfViewerViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0: {
                PdfViewerViewModel viewModel = this.viewModel;
                Layout pagedLayout = viewModel.getPagedLayout();
                Integer next = null;
                if (pagedLayout != null) {
                    boolean isDouble = pagedLayout.getPages().size() == 2;
                    int current = viewModel.getCurrentPage();
                    int currentPage = pagedLayout.getCurrentPage();
                    int n = isDouble
                            ? (currentPage % 2 == 0 ? currentPage : currentPage - 1) + 2
                            : currentPage + 1;
                    // viewModel.getCurrentPage() caps the target, and PdfViewerOpenHandler fills
                    // it with the book's page count. For example, a two-page layout on page 5
                    // gives 4 + 2 = 6. With a cap of 5 this becomes 5, which equals the current
                    // page, so a toast is shown and null is returned.
                    if (n > current) {
                        n = currentPage;
                    }
                    if (n == currentPage) {
                        viewModel.getHandler().post(() -> Toast.makeText(viewModel.getContext(), "\u5df2\u7d93\u662f\u5c01\u5e95", Toast.LENGTH_SHORT).show());
                    } else {
                        next = n;
                    }
                }
                return next;
            }
            case 1: {
                PdfViewerViewModel viewModel = this.viewModel;
                Layout pagedLayout = viewModel.getPagedLayout();
                return pagedLayout == null ? null : Integer.valueOf(pagedLayout.getCurrentPage());
            }
            case 2: {
                PdfViewerViewModel viewModel = this.viewModel;
                Layout pagedLayout = viewModel.getPagedLayout();
                Integer next = null;
                if (pagedLayout != null) {
                    boolean isDouble = pagedLayout.getPages().size() == 2;
                    int currentPage = pagedLayout.getCurrentPage();
                    int n = isDouble
                            ? Math.max(1, (currentPage % 2 == 0 ? currentPage : currentPage - 1) - 1)
                            : currentPage > 1 ? currentPage - 1 : 1;
                    if (n == currentPage) {
                        viewModel.getHandler().post(() -> Toast.makeText(viewModel.getContext(), "\u5df2\u7d93\u662f\u5c01\u9762", Toast.LENGTH_SHORT).show());
                    } else {
                        next = n;
                    }
                }
                return next;
            }
            case 3: {
                PdfViewerViewModel viewModel = this.viewModel;
                return new MutableLiveData<>(Boolean.valueOf(PreferencesUtils.getPreferences(viewModel.getContext()).getBoolean("audio_auto_play", false)));
            }
            default: {
                PdfViewerViewModel viewModel = this.viewModel;
                return new MutableLiveData<>(Float.valueOf(PreferencesUtils.getPreferences(viewModel.getContext()).getFloat("audioPlaybackSpeed", 1.0F)));
            }
        }
    }

}
