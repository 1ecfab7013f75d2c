/*
 * Waits for a view's next layout pass, then asks the page grid fragment to build its grid from the
 * thumbnail provider at the stored index.
 */
package app.ui;

import android.view.View;

import app.image.PdfPageThumbnailProvider;
import tw.zallevia.voler.fragments.ViewerPageGridFragment;

public final class ViewerLayoutListener implements View.OnLayoutChangeListener {
    public final ViewerPageGridFragment fragment;
    public final PdfPageThumbnailProvider viewModel;
    public final int index;

    public ViewerLayoutListener(ViewerPageGridFragment fragment, PdfPageThumbnailProvider viewModel, int index) {
        this.fragment = fragment;
        this.viewModel = viewModel;
        this.index = index;
    }

    @Override
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        // Runs only once: set up the grid after the first layout, if the view still exists
        view.removeOnLayoutChangeListener(this);
        // The listener is removed before setupGrid runs, so a relayout caused by the setup does
        // not run this body again.
        ViewerPageGridFragment fragment = ViewerLayoutListener.this.fragment;
        if (fragment.getBinding() != null) {
            fragment.setupGrid(viewModel, index);
        }
    }
}
