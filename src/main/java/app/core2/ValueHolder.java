/*
 * Holds one volatile reference that valueUpdater can read and compare-and-set atomically without a
 * separate atomic object per instance.
 */
package app.core2;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class ValueHolder {
    public static final AtomicReferenceFieldUpdater valueUpdater = AtomicReferenceFieldUpdater.newUpdater(ValueHolder.class, Object.class, "a");
    // Looked up by name through valueUpdater.
    public volatile Object a;
}
