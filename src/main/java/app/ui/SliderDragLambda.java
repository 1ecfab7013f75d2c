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
     * Adds the drag amount to the stored float and stores the result of a_2.s with the limit and
     * 0. The change argument is unused.
     */
    public final Object invoke(Object obj, Object obj2) {
        z0.n_2 change = (z0.n_2) obj;
        float floatValue = (Float) obj2;
        MutableState state = this.state;
        state.setValue(android.support.v4.media.session.a_2.s(((Number) state.getValue()).floatValue() + floatValue, this.limit, 0.0F));
        return Unit.INSTANCE;
    }
}
