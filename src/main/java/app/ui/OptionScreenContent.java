package app.ui;

import androidx.compose.runtime.Composer;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import tw.zallevia.voler.fragments.OptionFragment;

/**
 * A settings row's text content (ComposeContentLambda kind 2). Kind 0, the only one, is the
 * volume-key swap with its switch.
 */
public final class OptionScreenContent implements Function2 {
    public final OptionFragment fragment;
    public final int kind;

    public OptionScreenContent(OptionFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        Composer c = (Composer) composer;
        if ((((Number) changed).intValue() & 3) == 2 && c.getSkipping()) {
            c.skipToGroupEnd();
        } else {
            this.fragment.swapKeysSetting(c, 0);
        }
        return Unit.INSTANCE;
    }
}
