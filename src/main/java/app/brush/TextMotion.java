/*
 * Value type made of an int type code and an animated flag; STATIC is (2, false) and ANIMATED is
 * (1, true).
 */
package app.brush;

public final class TextMotion {
    public static final TextMotion STATIC = new TextMotion(2, false);
    public static final TextMotion ANIMATED = new TextMotion(1, true);
    public final int type;
    public final boolean animated;

    public TextMotion(int i, boolean z) {
        this.type = i;
        this.animated = z;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof TextMotion) {
            TextMotion textMotion = (TextMotion) obj;
            return this.type == textMotion.type && this.animated == textMotion.animated;
        }
        return false;
    }

    public final int hashCode() {
        // Hash is animatedHash + 31 * type, so STATIC and ANIMATED hash differently.
        return Boolean.hashCode(this.animated) + (Integer.hashCode(this.type) * 31);
    }

    public final String toString() {
        // Only the two constants are recognised, by value; any other pair, such as (1, false),
        // prints Invalid.
        if (equals(STATIC)) {
            return "TextMotion.Static";
        }
        if (equals(ANIMATED)) {
            return "TextMotion.Animated";
        }
        return "Invalid";
    }
}
