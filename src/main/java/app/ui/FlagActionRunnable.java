package app.ui;

import U.W_2;

import app.function.a_2;

public final class FlagActionRunnable implements a_2 {
    public final a_2 action;
    public final W_2 flag;
    public final int kind;

    public FlagActionRunnable(a_2 function, W_2 flag, int kind) {
        this.kind = kind;
        this.action = function;
        this.flag = flag;
    }

    /**
     * Order differs by kind. Kind 0 runs the action and then sets the flag TRUE, so a throwing
     * action leaves the flag untouched. Other kinds clear the flag first.
     */
    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.action.invoke();
                this.flag.setValue(Boolean.TRUE);
                return O5.r.a;
            default:
                this.flag.setValue(Boolean.FALSE);
                this.action.invoke();
                return O5.r.a;
        }
    }
}
