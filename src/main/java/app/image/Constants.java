/*
 * Holds INITIAL_STATE, fixed at 0; static initialization also creates five counters starting at 0.
 */
package app.image;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class Constants {
    public static final int INITIAL_STATE;

    static {
        INITIAL_STATE = 0;
        // The counters are created but not retained.
        new AtomicInteger(0);
        new AtomicInteger(0);
        new AtomicInteger(0);
        new AtomicInteger(0);
        new AtomicInteger(0);
    }
}
