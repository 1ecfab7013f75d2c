/*
 * Holds two packed long values, firstLine and restLine, compared field by field through a1.m_2.a
 * and printed through a1.m_2.d; DEFAULT builds both values from Y2.g_2.J(0).
 */
package app.brush;

public final class TextIndent {

    public static final TextIndent DEFAULT = new TextIndent(Y2.g_2.J(0), Y2.g_2.J(0));

    public final long firstLine;

    public final long restLine;

    public TextIndent(long j, long j2) {
        this.firstLine = j;
        this.restLine = j2;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TextIndent)) {
            return false;
        }
        TextIndent textIndent = (TextIndent) obj;
        // Both fields must match under a1.m_2.a; a mismatch in either one returns false.
        if (!a1.m_2.a(this.firstLine, textIndent.firstLine) || !a1.m_2.a(this.restLine, textIndent.restLine)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        a1.n_2[] types = a1.m_2.b;
        // Hash is restLine + 31 * firstLine over the raw longs.
        return Long.hashCode(this.restLine) + (Long.hashCode(this.firstLine) * 31);
    }

    public final String toString() {
        return "TextIndent(firstLine=" + ((Object) a1.m_2.d(this.firstLine)) + ", restLine=" + ((Object) a1.m_2.d(this.restLine)) + ')';
    }

}
