package app.ui;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Composable body chosen by kind. Kind 0 passes the content callback with lambda1, any other kind
 * with lambda2. Otherwise both branches match.
 */
public final class PageLambda implements Function2 {
    public final int kind;
    public final Function0 content;

    public PageLambda(int kind, Function0 content) {
        this.kind = kind;
        this.content = content;
    }

    public final Object invoke(Object obj0, Object obj1) {
        switch (this.kind) {
            case 0: {
                Composer composer = (Composer) obj0;
                // Skip when nothing changed since the last composition
                if ((((Number) obj1).intValue() & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    c0.a_2 lambda = ComposableSingletons.lambda1;
                    R.W_2.g(this.content, null, false, null, null, null, lambda, composer, 805306368, 510);
                }
                return Unit.INSTANCE;
            }
            default: {
                Composer composer = (Composer) obj0;
                // Uses the same skip rule as kind 0: skip only when the low two flag bits equal 2
                // and the composer allows skipping.
                if ((((Number) obj1).intValue() & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    c0.a_2 lambda = ComposableSingletons.lambda2;
                    R.W_2.g(this.content, null, false, null, null, null, lambda, composer, 805306368, 510);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
