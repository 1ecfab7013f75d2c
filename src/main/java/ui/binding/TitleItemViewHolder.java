/*
 * Binds a title TextView inside a list item through the data binding framework, tracking pending
 * work in the dirtyFlags bitmask. bindText stores the text and sets bit 0x1, while the constructor
 * and invalidateAll set 0x2. executeBindings takes and clears the mask under the lock, then copies
 * text into titleView when either bit was set.
 */
package ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
        this(rootView, collectBoundViews(rootView));
    }

    private TitleItemViewHolder(final View rootView, final Object[] objects) {
        super(rootView, (RecyclerView) objects[2]);
        ((LinearLayout) objects[0]).setTag((Object)null);
        this.titleView = (TextView)objects[1];
        this.titleView.setTag((Object)null);
        rootView.setTag(2131296633, (Object)this);
        // Setting 0x2 before requestRebind makes the first executeBindings write text even when
        // bindText was never called, in which case titleView receives null.
        synchronized (this) {
            this.dirtyFlags = 2L;
        }
        this.requestRebind();
    }

    /** Collects the layout's views: root at 0, title at 1, list at 2. */
    private static Object[] collectBoundViews(final View rootView) {
        return mapBindings(null, rootView, 3, null, viewIndexMap);
    }

    @Override
    public void bindText(final String text) {
        this.text = text;
        synchronized (this) {
            // Example: starting from 0, this gives 1, and 1 & 0x3 is non-zero, so the next
            // executeBindings sets the text.
            this.dirtyFlags |= 0x1L;
        }
        synchronized (this) {
        }
        this.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            flags = this.dirtyFlags;
            // Because the mask is cleared inside the lock, a bindText that lands during setText
            // sets a fresh bit and schedules another pass.
            this.dirtyFlags = 0L;
        }
        if ((flags & 0x3L) != 0) {
            this.titleView.setText(this.text);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2L;
        }
        this.requestRebind();
    }

    /** The layout declares no BR variable ids; the text comes in through bindText. */
    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
