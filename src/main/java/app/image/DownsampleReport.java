/*
 * Immutable value carrying the original decode width and height, the chosen sample size and a byte
 * estimate. Equality compares all four fields, and hashCode folds them together with multiplier
 * 31.
 */
package app.image;

// ---- 值型別 ----

/**
 * 降採樣回報。
 *
 * estimatedBytes 為「原始解碼」（ARGB_8888 4 bytes/pixel）評估 — 不是實際佔用。
 */
public final class DownsampleReport {
    public final int width;
    public final int height;
    public final int sampleSize;
    public final long estimatedBytes;

    public DownsampleReport(int width, int height, int sampleSize, long estimatedBytes) {
        this.width = width;
        this.height = height;
        this.sampleSize = sampleSize;
        this.estimatedBytes = estimatedBytes;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DownsampleReport)) {
            return false;
        }
        DownsampleReport other = (DownsampleReport) o;
        if (width != other.width) {
            return false;
        }
        if (height != other.height) {
            return false;
        }
        if (sampleSize != other.sampleSize) {
            return false;
        }
        return estimatedBytes == other.estimatedBytes;
    }

    @Override
    public final int hashCode() {
        // Each step multiplies by 31 before the next field is added. For example, width 2, height
        // 3 and sampleSize 1 give ((2*31+3)*31+1)*31 = 62496. With estimatedBytes 24, whose long
        // hash is 24, the result is 62520.
        int result = Integer.hashCode(width) * 31;
        int withHeight = (result + Integer.hashCode(height)) * 31;
        int withSampleSize = (withHeight + Integer.hashCode(sampleSize)) * 31;
        return Long.hashCode(estimatedBytes) + withSampleSize;
    }

    @Override
    public final String toString() {
        // Fields appear in declaration order in the format Name(field=value, ...).
        return "DownsampleReport(width=" + width + ", height=" + height + ", sampleSize=" + sampleSize
                + ", estimatedBytes=" + estimatedBytes + ")";
    }
}
