/*
 * Picks how a LiveDataFactory wraps a given BookRepository from the runtime it finds at
 * construction. Restricted mode is checked first, then the Android runtime by its java.vendor
 * value, with a third mode for anything else. The static initializer builds the shared STANDARD
 * and ALTERNATE instances. MacThreadLocal uses ALTERNATE's implementation to create Mac objects.
 */
package app.crypto;

import app.telsaren.BookRepository;
import app.util.AppUtils;

public final class ProviderSelector {
    public static final ProviderSelector ALTERNATE;
    public static final ProviderSelector STANDARD;
    public final LiveDataFactory implementation;

    static {
        STANDARD = new ProviderSelector(new BookRepository(6));
        ALTERNATE = new ProviderSelector(new BookRepository(10));
        new ProviderSelector(new BookRepository(12));
        new ProviderSelector(new BookRepository(11));
        new ProviderSelector(new BookRepository(7));
        new ProviderSelector(new BookRepository(9));
        new ProviderSelector(new BookRepository(8));
    }

    public ProviderSelector(BookRepository accessProvider) {
        // Restricted mode is checked first, so it takes priority even on the Android runtime.
        if (AppUtils.isRestrictedMode()) {
            this.implementation = new LiveDataFactory(accessProvider, 2);
        } else if ("The Android Project".equals(System.getProperty("java.vendor"))) {
            // Running on the Android runtime
            this.implementation = new LiveDataFactory(accessProvider, 0);
        } else {
            this.implementation = new LiveDataFactory(accessProvider, 1);
        }
    }
}
