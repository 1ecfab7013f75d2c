/*
 * Immutable pair of a cleaned-item count and a byte total, with value equality over both.
 */
package app.repair;

public final class StorageCleanupResult {
    /**
     * Shared zero result, used as the default when nothing was cleaned.
     */
    public static final StorageCleanupResult EMPTY = new StorageCleanupResult(0, 0L);
    public final int count;
    public final long bytes;

    public StorageCleanupResult(int count, long bytes) {
        this.count = count;
        this.bytes = bytes;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof StorageCleanupResult self)) {
            return false;
        } else if (this.count != self.count) {
            return false;
        } else return this.bytes == self.bytes;
    }

    @Override
    public final int hashCode() {
        // Long.hashCode of a small non-negative value equals the value, so (2, 400) hashes to 31 ×
        // 2 + 400 = 462.
        int hash = Integer.hashCode(count);
        return (31 * hash) + Long.hashCode(bytes);
    }

    @Override
    public final String toString() {
        // (2, 400) prints as StorageCleanupResult(count=2, bytes=400).
        return "StorageCleanupResult(count=" + count + ", bytes=" + bytes + ')';
    }
}
