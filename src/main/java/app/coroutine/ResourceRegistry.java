/*
 * Holds a lock object, an insertion-ordered map and set, and a volatile closed flag, plus a static
 * helper for closing one AutoCloseable.
 */
package app.coroutine;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public final class ResourceRegistry {

    public final Z1.c_2 lock = new Z1.c_2();

    public final LinkedHashMap closeables;

    public final LinkedHashSet closeableKeys;

    public volatile boolean closed;

    public ResourceRegistry() {
        this.closeables = new LinkedHashMap();
        this.closeableKeys = new LinkedHashSet();
    }

    /**
     * A null argument does nothing; any Exception thrown by k2.a_2.r is rethrown wrapped in
     * RuntimeException, so callers need no throws clause.
     */
    public static void closeQuietly(AutoCloseable autoCloseable) {
        if (autoCloseable != null) {
            try {
                k2.a_2.r(autoCloseable);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
