/*
 * Value type holding two widths and a height, with equals, hashCode and toString that compare and
 * print all three fields.
 */
package app.sync;


public final class SpreadSize {
    public final int firstWidth;
    public final int secondWidth;
    public final int height;

    public SpreadSize(int firstWidth, int secondWidth, int height) {
        this.firstWidth = firstWidth;
        this.secondWidth = secondWidth;
        this.height = height;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SpreadSize)) {
            return false;
        }
        SpreadSize spreadSize = (SpreadSize) obj;
        if (this.firstWidth != spreadSize.firstWidth) {
            return false;
        }
        if (this.secondWidth != spreadSize.secondWidth) {
            return false;
        }
        if (this.height != spreadSize.height) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is (firstWidth * 31 + secondWidth) * 31 + height, because Integer.hashCode
        // returns the value itself. For example, (100, 200, 300) gives 102600. Large sizes wrap
        // around in int arithmetic, which still yields a valid hash.
        return Integer.hashCode(this.height) + (Integer.hashCode(this.secondWidth) + Integer.hashCode(this.firstWidth) * 31) * 31;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("SpreadSize(firstWidth=");
        sb.append(this.firstWidth);
        sb.append(", secondWidth=");
        sb.append(this.secondWidth);
        sb.append(", height=");
        sb.append(this.height);
        sb.append(')');
        return sb.toString();
    }
}
