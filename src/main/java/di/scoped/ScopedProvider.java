/*
 * Lazily caching provider. The first get() calls the wrapped source under the instance lock,
 * stores the result and drops the source. Later calls return the stored value after one volatile
 * read, without locking.
 */
package di.scoped;

public final class ScopedProvider implements N5.a_2 {
    public static final Object UNINITIALIZED = new Object();
    public volatile ScopedProviderSource factory;
    public volatile Object instance;

    public static N5.a_2 of(ScopedProviderSource instance) {
        if ((Object) instance instanceof ScopedProvider) {
            return instance;
        }
        ScopedProvider provider = new ScopedProvider();
        provider.instance = UNINITIALIZED;
        provider.factory = instance;
        return provider;
    }

    @Override
    public final Object get() {
        Object instance = this.instance;
        Object uninitialized = UNINITIALIZED;
        // The volatile read outside the lock skips synchronisation once a value is set, and the
        // second read inside the lock catches a thread that filled the value first.
        if (instance == uninitialized) {
            synchronized (this) {
                instance = this.instance;
                if (instance == uninitialized) {
                    instance = this.factory.get();
                    Object current = this.instance;
                    // If the source's get() re-entered this provider and stored a different
                    // object, the recursion is reported; the same object returned twice is
                    // accepted.
                    if (current != uninitialized && current != instance) {
                        throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + current + " & " + instance + ". This is likely due to a circular dependency.");
                    }
                    this.instance = instance;
                    // Clearing factory lets the source be garbage collected; it is not read again
                    // once instance holds a real value.
                    this.factory = null;
                }
            }
        }
        return instance;
    }


}
