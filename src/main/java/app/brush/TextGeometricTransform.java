/*
 * Immutable pair of a horizontal scale factor and a horizontal skew, with value equality; DEFAULT
 * holds scale 1 and skew 0.
 */
package app.brush;

public final class TextGeometricTransform {
    public static final TextGeometricTransform DEFAULT = new TextGeometricTransform(1.0f, 0.0f);
    public final float scaleX;
    public final float skewX;

    public TextGeometricTransform(float f, float f2) {
        this.scaleX = f;
        this.skewX = f2;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TextGeometricTransform)) {
            return false;
        }
        TextGeometricTransform textGeometricTransform = (TextGeometricTransform) obj;
        // Fields are compared with primitive ==, so a field holding NaN never matches another
        // instance's field.
        return this.scaleX == textGeometricTransform.scaleX && this.skewX == textGeometricTransform.skewX;
    }

    public final int hashCode() {
        // Computed as skewHash + 31 * scaleHash over the same two fields that equals compares.
        return Float.hashCode(this.skewX) + (Float.hashCode(this.scaleX) * 31);
    }

    public final String toString() {
        // Produces text such as TextGeometricTransform(scaleX=1.0, skewX=0.0).
        return kotlin.reflect.jvm.internal.impl.types.a_2.h(new StringBuilder("TextGeometricTransform(scaleX=")
                .append(this.scaleX).append(", skewX="), this.skewX, ')');
    }
}
