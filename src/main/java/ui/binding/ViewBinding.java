package ui.binding;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Views of the news list layout (fragment_news): the root frame and the list.
 */
public final class ViewBinding {

    public final FrameLayout root;
    public final RecyclerView recyclerView;

    public ViewBinding(final FrameLayout root, final RecyclerView recyclerView) {
        this.root = root;
        this.recyclerView = recyclerView;
    }
}
