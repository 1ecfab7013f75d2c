/*
 * Wraps one float so it can be passed where a ValueHolder is expected.
 */
package app.ui;

import app.value.ValueHolder;

public final class FloatValue implements ValueHolder {
    public final float value;

    public FloatValue(float f10) {
        this.value = f10;
    }
}
