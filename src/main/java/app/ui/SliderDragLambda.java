package app.ui;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SliderDragLambda implements Function2 {

    public final float limit;
    public final MutableState state;

    public SliderDragLambda(float limit, MutableState mutableState) {
        this.limit = limit;
        this.state = mutableState;
    }

    /**
     * Adds the drag amount to the stored float and stores it clamped between the limit and
     * 0. The change argument is unused.
     */
    public final Object invoke(Object obj, Object obj2) {
        androidx.compose.ui.input.pointer.PointerInputChange change = (androidx.compose.ui.input.pointer.PointerInputChange) obj;
        float floatValue = (Float) obj2;
        MutableState state = this.state;
        state.setValue(kotlin.ranges.RangesKt.coerceIn(((Number) state.getValue()).floatValue() + floatValue, this.limit, 0.0F));
        return Unit.INSTANCE;
    }
}
