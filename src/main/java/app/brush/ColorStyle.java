/*
 * Wraps one packed long as a foreground style. b() returns the long unchanged, a() derives a float
 * from it through v_2.d, and c() always yields null.
 */
package app.brush;

import n0.I_2;
import n0.v_2;

public final class ColorStyle implements TextForegroundStyle {

    public final long value;

    public ColorStyle(long j) {
        this.value = j;
        // The value 16 is refused at construction, so every instance holds some other value; the
        // message sends callers to the unspecified style for that case.
        if (j == 16) {
            throw new IllegalArgumentException("ColorStyle value must be specified, use TextForegroundStyle.Unspecified instead.");
        }
    }

    @Override
    public final float a() {
        return v_2.d(value);
    }

    @Override
    public final long b() {
        return value;
    }

    @Override
    public final I_2 c() {
        return null;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ColorStyle)) {
            return false;
        }
        ColorStyle colorStyle = (ColorStyle) obj;
        // Equality goes through v_2.c rather than a raw == on the longs.
        if (!v_2.c(this.value, colorStyle.value)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int i = v_2.i;
        return Long.hashCode(this.value);
    }

    public final String toString() {
        return "ColorStyle(value=" + v_2.i(this.value) + ')';
    }

}
