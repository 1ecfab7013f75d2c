/*
 * Appends a FocusableElement to a modifier chain; static initialization builds an element it then
 * discards.
 */
package androidx.compose.foundation;

import app.ui.Modifier2;

public abstract class FocusableKt {
    public static Modifier2 a(Modifier2 modifier) {
        return modifier.then(new FocusableElement());
    }

    static {
        new FocusableKt$FocusableInNonTouchModeElement$1();
    }
}
