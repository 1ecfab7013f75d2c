package ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import databind.BindingBase;

import tw.zallevia.voler.R;

public final class TitleItemViewHolder extends ItemViewHolder {

    /** Maps view ids to their index in the array of collected views. */
    public static final SparseIntArray viewIndexMap = new SparseIntArray();

    static {
        viewIndexMap.put(R.id.item_title, 2);
    }

    public long dirtyFlags = -1L;

    public final TextView titleView;

    public TitleItemViewHolder(final View rootView) {
        // The views are collected inside the this() call because the RecyclerView at index 2 is
        // needed by super, and nothing may run before super.
        this(rootView, collectBoundViews(rootView));
    }

    private TitleItemViewHolder(final View rootView, final Object[] objects) {
        super(rootView, (RecyclerView) objects[2]);
        ((LinearLayout) objects[0]).setTag((Object)null);
        this.titleView = (TextView)objects[1];
        this.titleView.setTag((Object)null);
        rootView.setTag(2131296633, (Object)this);
        synchronized (this) {
            this.dirtyFlags = 2L;
        }
        this.requestRebind();
    }

    /** Collects the layout's views: root at 0, title at 1, list at 2. */
    private static Object[] collectBoundViews(final View rootView) {
        final Object[] objects = new Object[3];
        BindingBase.collectViews(rootView, objects, viewIndexMap, true);
        return objects;
    }

    @Override
    public void bindText(final String text) {
        this.text = text;
        synchronized (this) {
            // OR rather than assignment keeps the bit that the constructor set.
            this.dirtyFlags |= 0x1L;
        }
        synchronized (this) {
        }
        this.requestRebind();
    }
}
