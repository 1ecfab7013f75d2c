package app.ui;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * A dialog's text button chosen by kind, clicking runs the content callback. Kind 0 shows the
 * delete label, any other kind the cancel label. Otherwise both branches match.
 */
public final class PageLambda implements Function2<Composer, Integer, Unit> {
    public final int kind;
    public final Function0 content;

    public PageLambda(int kind, Function0 content) {
        this.kind = kind;
        this.content = content;
    }

    @Override
    public final Unit invoke(Composer obj0, Integer obj1) {
        switch (this.kind) {
            case 0: {
                Composer composer = (Composer) obj0;
                // Skip when nothing changed since the last composition
                if ((((Number) obj1).intValue() & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    Function3 lambda = SearchComposables.deleteLambda;
                    androidx.compose.material3.ButtonKt.TextButton(this.content, null, false, null, null, null, null, null, null, lambda, composer, 805306368, 510);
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
                    Function3 lambda = SearchComposables.cancelLambda;
                    androidx.compose.material3.ButtonKt.TextButton(this.content, null, false, null, null, null, null, null, null, lambda, composer, 805306368, 510);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
