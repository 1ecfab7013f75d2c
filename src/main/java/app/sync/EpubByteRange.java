/*
 * Value type for a byte range given by first and last offsets, with a pattern for reading "bytes="
 * range text.
 */
package app.sync;

import kotlin.text.Regex;

public final class EpubByteRange {

    /**
     * An anchored pattern with two digit groups, either of which may be empty. For example,
     * bytes=0-499 gives 0 and 499, and bytes=500- gives 500 and an empty last group. Any extra
     * text before or after fails the match.
     */
    public static final Regex RANGE_PATTERN = new Regex("^bytes=(\\d*)-(\\d*)$");

    public final long first;

    public final long last;

    public EpubByteRange(long first, long last) {
        this.first = first;
        this.last = last;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EpubByteRange)) {
            return false;
        }
        EpubByteRange epubByteRange = (EpubByteRange) obj;
        if (this.first != epubByteRange.first) {
            return false;
        }
        if (this.last != epubByteRange.last) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is 31 * hash(first) + hash(last), which agrees with equals because equals
        // compares both fields.
        return Long.hashCode(this.last) + (Long.hashCode(this.first) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("EpubByteRange(first=");
        sb.append(this.first);
        sb.append(", last=");
        sb.append(this.last);
        sb.append(')');
        return sb.toString();
    }
}
