package app.ui;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import tw.zallevia.voler.fragments.DiagnosisFragment;

/**
 * A fragment's screen content, set on its compose view. Kind 5 is the diagnosis screen.
 */
public final class FragmentContentLambda implements Function2 {
    public final Object fragment;
    public final int kind;

    public FragmentContentLambda(Object fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj, Object changed) {
        Composer composer = (Composer) obj;
        // Skipped when the low two bits of changed equal 2 and the composer is skipping.
        if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            DiagnosisContentKt.DiagnosisContent((DiagnosisFragment) this.fragment, composer, 0);
        }
        return Unit.INSTANCE;
    }
}
