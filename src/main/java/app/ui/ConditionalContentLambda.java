package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import java.util.List;

import tw.zallevia.voler.fragments.BookFragment;

/**
 * kind decides the field types. Kind 0 needs a BookFragment target and a List data; any other kind
 * needs a Function0 target and a MutableState data, or the casts throw.
 */
public final class ConditionalContentLambda implements Function2 {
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
                Composer composer2 = (Composer) composer;
                // When the low two bits of changed equal 2 and the composer is skipping, the group is skipped.
                if ((((Number) changed).intValue() & 3) == 2 && composer2.getSkipping()) {
                    composer2.skipToGroupEnd();
                } else {
                    BookFragment fragment = (BookFragment) this.target;
                    fragment.ComposeBookContent((List) this.data, this.pageId, composer2, 0);
                }
                return Unit.INSTANCE;
            default:
                Composer composer3 = (Composer) composer;
                if ((((Number) changed).intValue() & 3) == 2 && composer3.getSkipping()) {
                    composer3.skipToGroupEnd();
                } else {
                    composer3.startReplaceGroup(-1391330305);
                    Function0 action = (Function0) this.target;
                    boolean shouldExecute = composer3.changed(action);
                    MutableState statusKey = (MutableState) this.data;
                    Object next = composer3.rememberedValue();
                    Object obj = Composer.Companion.getEmpty();
                    // A FlagActionRunnable of kind 1 is built only when the action changed or nothing
                    // is remembered yet. That kind clears the flag before running the action.
                    if (shouldExecute || next == obj) {
                        next = new FlagActionRunnable(action, statusKey, 1);
                        composer3.updateRememberedValue(next);
                    }
                    composer3.endReplaceGroup();
                    // Here pageId is handed to RepairTextButtonContent rather than used as a page.
                    androidx.compose.material3.ButtonKt.TextButton((Function0) next, null, false, null, null, null, null, null, null, (kotlin.jvm.functions.Function3) androidx.compose.runtime.internal.ComposableLambdaKt.rememberComposableLambda(941822461, true, new RepairTextButtonContent(this.pageId), composer3, 54), composer3, 805306368, 510);
                }
                return Unit.INSTANCE;
        }
    }
}
