/*
 * Wraps a Function0 action and a Boolean MutableState flag. Invoking it runs the action and sets
 * the flag, in an order chosen by kind.
 */
package app.ui;

import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FlagActionRunnable implements Function0 {
    public final Function0 action;
    public final MutableState flag;
    public final int kind;

    public FlagActionRunnable(Function0 function, MutableState flag, int kind) {
        this.kind = kind;
        this.action = function;
        this.flag = flag;
    }

    @Override
    public final Object invoke() {
        // Kind 0 runs the action first, then sets the flag to true. Any other kind sets it to
        // false before running the action, so the action already sees it cleared.
        switch (this.kind) {
            case 0:
                this.action.invoke();
                this.flag.setValue(Boolean.TRUE);
                return Unit.INSTANCE;
            default:
                this.flag.setValue(Boolean.FALSE);
                this.action.invoke();
                return Unit.INSTANCE;
        }
    }
}
