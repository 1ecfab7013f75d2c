/*
 * Immutable value of three counts with equality and hashing over all three fields.
 */
package app.repair;

public final class RepairUploadLoss {
    public final int footprints;
    public final int bookmarks;
    public final int openBookEvents;

    public RepairUploadLoss(int footprints, int bookmarks, int openBookEvents) {
        this.footprints = footprints;
        this.bookmarks = bookmarks;
        this.openBookEvents = openBookEvents;
    }

    @Override
    public final boolean equals(Object other) {
        // Fields are compared in declaration order, and the first mismatch returns false.
        if (this == other) {
            return true;
        } else if (!(other instanceof RepairUploadLoss self)) {
            return false;
        } else if (this.footprints != self.footprints) {
            return false;
        } else if (this.bookmarks != self.bookmarks) {
            return false;
        } else return this.openBookEvents == self.openBookEvents;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode returns its argument, so (1, 2, 3) hashes to (31 + 2) × 31 + 3 = 1026.
        int hash = Integer.hashCode(footprints) * 31;
        hash = (hash + Integer.hashCode(bookmarks)) * 31;
        return Integer.hashCode(openBookEvents) + hash;
    }

    @Override
    public final String toString() {
        // (1, 2, 3) prints as RepairUploadLoss(footprints=1, bookmarks=2, openBookEvents=3).
        return new StringBuilder("RepairUploadLoss(footprints=").append(footprints)
                .append(", bookmarks=").append(bookmarks).append(", openBookEvents=").append(openBookEvents).append(')').toString();
    }
}
