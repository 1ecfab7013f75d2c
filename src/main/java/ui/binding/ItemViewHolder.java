package ui.binding;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.databinding.DataBindingUtil;

import tw.zallevia.voler.databinding.ComponentRegionSiteSectionBinding;

/**
 * Bound item layout that holds a text value and a {@link RecyclerView}.
 * Subclasses apply the text in {@link #bindText(String)}.
 */
public abstract class ItemViewHolder extends ComponentRegionSiteSectionBinding {

    /**
     * Public and mutable; bindText implementations assign it.
     */
    public String text;
    public final RecyclerView recyclerView;

    /**
     * @param rootView      the root view of the item layout
     * @param recyclerView  the RecyclerView found in the layout
     */
    public ItemViewHolder(final View rootView, final RecyclerView recyclerView) {
        super(null, rootView, 0, recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * The cast throws ClassCastException when the binding found for v is of another type. A null
     * binding comes back as null.
     */
    public static ItemViewHolder fromView(View v) {
        return (ItemViewHolder) DataBindingUtil.getBinding(v);
    }

    /** Sets the text to be bound. */
    public abstract void bindText(String text);

    @Override
    public void setRegionText(String regionText) {
        bindText(regionText);
    }

}
