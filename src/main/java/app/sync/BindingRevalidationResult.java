/*
 * Immutable pair of counts, attempted and succeeded, with value equality, hashing and readable
 * text.
 */
package app.sync;

public final class BindingRevalidationResult {
    public final int attempted;
    public final int succeeded;

    public BindingRevalidationResult(int i, int i2) {
        this.attempted = i;
        this.succeeded = i2;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BindingRevalidationResult)) {
            return false;
        }
        BindingRevalidationResult result = (BindingRevalidationResult) obj;
        if (this.attempted != result.attempted || this.succeeded != result.succeeded) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Integer.hashCode(x) is x, so (1, 0) hashes to 31 and (0, 1) hashes to 1.
        return Integer.hashCode(this.succeeded) + (Integer.hashCode(this.attempted) * 31);
    }

    public final String toString() {
        // For example, it yields BindingRevalidationResult(attempted=3, succeeded=2).
        return new StringBuilder("BindingRevalidationResult(attempted=").append(this.attempted)
                .append(", succeeded=").append(this.succeeded).append(')').toString();
    }
}
