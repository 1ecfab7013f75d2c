/*
 * Immutable value holding the outcome of a sync upload: a success flag and the counts of queued
 * logs, footprints and bookmarks. equals, hashCode and toString are all based on these four
 * fields.
 */
package app.sync;

public final class SyncUploadResult {
    public final int bookmarkCount;
    public final int footprintCount;
    public final int queuedLogCount;
    public final boolean success;

    /**
     * The constructor takes the counts first and success last, unlike the field order, so check
     * argument order at call sites.
     */
    public SyncUploadResult(int queuedLogCount, int footprintCount, int bookmarkCount, boolean success) {
        this.success = success;
        this.queuedLogCount = queuedLogCount;
        this.footprintCount = footprintCount;
        this.bookmarkCount = bookmarkCount;
    }

    @Override
    public final boolean equals(Object other) {
        // The same reference is equal at once; otherwise all four fields must match.
        if (this != other) {
            if (!(other instanceof SyncUploadResult)) {
                return false;
            }
            SyncUploadResult syncUploadResult = (SyncUploadResult) other;
            if (this.success != syncUploadResult.success || this.queuedLogCount != syncUploadResult.queuedLogCount || this.footprintCount != syncUploadResult.footprintCount || this.bookmarkCount != syncUploadResult.bookmarkCount) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the fields in the order success, queuedLogCount, footprintCount, bookmarkCount
        // with multiplier 31, covering the same fields that equals compares.
        int hash = Boolean.hashCode(this.success) * 31;
        int combined = (hash + Integer.hashCode(this.queuedLogCount)) * 31;
        int combined2 = (combined + Integer.hashCode(this.footprintCount)) * 31;
        return Integer.hashCode(this.bookmarkCount) + combined2;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("SyncUploadResult(success=");
        sb.append(this.success);
        sb.append(", queuedLogCount=");
        sb.append(this.queuedLogCount);
        sb.append(", footprintCount=");
        sb.append(this.footprintCount);
        sb.append(", bookmarkCount=");
        return sb.append(this.bookmarkCount).append(')').toString();
    }
}
