/*
 * Holds five lists plus two lazy values. primaryLazy and secondaryLazy each flatten the primary or
 * secondary list on first use through a LazyListSupplier that points back at this holder. After
 * that first use, the flattened field is reset to an empty list.
 */
package app.core2;

import app.lang.LazyHolder;

import network.FragmentUtilsKt;

import java.util.List;

public final class LazyListHolder {
    public final List base;
    public final LazyHolder primaryLazy;
    public List primary;
    public final LazyHolder secondaryLazy;
    public List secondary;
    public final List extra;
    public final List tail;

    public LazyListHolder(List base, List extra, List tail, List primary, List secondary) {
        this.base = base;
        this.extra = extra;
        this.tail = tail;
        this.primary = primary;
        this.secondary = secondary;
        this.primaryLazy = FragmentUtilsKt.lazy(new LazyListSupplier(this, 0));
        this.secondaryLazy = FragmentUtilsKt.lazy(new LazyListSupplier(this, 1));
    }
}
