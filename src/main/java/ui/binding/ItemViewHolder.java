package ui.binding;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import databind.BindingBase;
import databind.BindingLookup;

/**
 * Bound item layout that holds a text value and a {@link RecyclerView}.
 * Subclasses apply the text in {@link #bindText(String)}.
 */
public abstract class ItemViewHolder extends BindingBase {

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
        super(rootView);
        this.recyclerView = recyclerView;
    }

    /**
     * The cast throws ClassCastException when the binding found for v is of another type. A null
     * binding comes back as null.
     */
    public static ItemViewHolder fromView(View v) {
        return (ItemViewHolder) BindingLookup.mapper.getBinding(v);
    }

    /** Sets the text to be bound. */
    public abstract void bindText(String text);

}
