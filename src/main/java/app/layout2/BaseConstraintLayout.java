/*
 * Abstract ConstraintLayout base that also implements ConstraintHost and exposes defaultMode, a
 * constant 0 assigned in the static initializer.
 */
package app.layout2;

import androidx.constraintlayout.widget.ConstraintLayout;

import widget.ConstraintHost;

public abstract class BaseConstraintLayout extends ConstraintLayout implements ConstraintHost {

    public static final int defaultMode;

    protected BaseConstraintLayout() {
        super(null, null);
    }

    static {
        defaultMode = 0;
    }
}
