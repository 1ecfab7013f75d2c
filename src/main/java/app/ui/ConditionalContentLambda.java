package app.ui;

import U.W_2;
import U.o_2;

import app.function.a_2;
import app.function.p_2;

import java.util.List;

import tw.zallevia.voler.fragments.BookFragment;

/**
 * kind decides the field types. Kind 0 needs a BookFragment target and a List data; any other kind
 * needs an a_2 target and a W_2 data, or the casts throw.
 */
public final class ConditionalContentLambda implements p_2 {
    public final Object data;
    public final int kind;
    public final Object target;
    public final long pageId;

    public ConditionalContentLambda(Object target, Object data, long pageId, int kind) {
        this.kind = kind;
        this.target = target;
        this.data = data;
        this.pageId = pageId;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.kind) {
            case 0:
                o_2 composer2 = (o_2) composer;
                // When the low two bits of changed equal 2 and z() is true, only N() runs.
                if ((((Number) changed).intValue() & 3) == 2 && composer2.z()) {
                    composer2.N();
                } else {
                    BookFragment fragment = (BookFragment) this.target;
                    fragment.ComposeBookContent((List) this.data, this.pageId, composer2, 0);
                }
                return O5.r.a;
            default:
                o_2 composer3 = (o_2) composer;
                if ((((Number) changed).intValue() & 3) == 2 && composer3.z()) {
                    composer3.N();
                } else {
                    composer3.S(-1391330305);
                    a_2 action = (a_2) this.target;
                    boolean shouldExecute = composer3.f(action);
                    W_2 statusKey = (W_2) this.data;
                    Object next = composer3.I();
                    Object obj = U.k.a;
                    // A FlagActionRunnable of kind 1 is built only when f(action) is true or I()
                    // returned U.k.a. That kind clears the flag before running the action.
                    if (shouldExecute || next == obj) {
                        next = new FlagActionRunnable(action, statusKey, 1);
                        composer3.b0(next);
                    }
                    composer3.q(false);
                    // Here pageId is handed to RepairTextButtonContent rather than used as a page.
                    R.W_2.g((a_2) next, null, false, null, null, null, c0.f_2.b(941822461, new RepairTextButtonContent(this.pageId), composer3), composer3, 805306368, 510);
                }
                return O5.r.a;
        }
    }
}
