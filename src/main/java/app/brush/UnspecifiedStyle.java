/*
 * Singleton foreground style for the unspecified case: a() is NaN, b() is the constant v_2.h, and
 * c() is null.
 */
package app.brush;

import n0.I_2;
import n0.v_2;

public final class UnspecifiedStyle implements TextForegroundStyle {
    public static final UnspecifiedStyle INSTANCE = new UnspecifiedStyle();

    @Override
    public final float a() {
        return Float.NaN;
    }

    @Override
    public final long b() {
        int i = v_2.i;
        return v_2.h;
    }

    @Override
    public final I_2 c() {
        return null;
    }

}
