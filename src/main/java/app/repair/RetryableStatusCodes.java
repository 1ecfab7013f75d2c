/*
 * Holds one shared read-only set containing the two integer codes 426 and 429.
 */
package app.repair;

import java.util.Set;

public abstract class RetryableStatusCodes {
    public static final Set RETRYABLE_CODES = kotlin.collections.SetsKt.setOf(new Integer[]{426, 429});
}
