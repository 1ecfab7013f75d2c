/*
 * Toggles a float in Compose state between zero and a fixed threshold. If the current value is
 * below half the threshold it jumps to the threshold, and otherwise it goes back to 0.
 */
package app.ui;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ToggleFloatAction implements Function0 {
    public final float threshold;
    public final MutableState state;

    public ToggleFloatAction(float threshold, MutableState mutableState) {
        this.threshold = threshold;
        this.state = mutableState;
    }

    public final Object invoke() {
        MutableState state = this.state;
        // Example with threshold 100: a value of 30 is below 50, so it becomes 100; a value of 50
        // or 100 becomes 0.
        float value = ((Number) state.getValue()).floatValue();
        float threshold = this.threshold;
        // Below half of the threshold jumps to the threshold, otherwise back to zero
        state.setValue(!(value < threshold / 2) ? 0.0f : threshold);
        return Unit.INSTANCE;
    }
}
