/*
 * Adapts three settings sections of an OptionFragment into a two-argument composable lambda that
 * receives a Composer. kind picks the section to render. The second argument is ignored, and every
 * call passes updateChangedFlags(1) as its changed flags.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import tw.zallevia.voler.fragments.OptionFragment;

public final class OptionFragmentInvoker implements Function2 {
    public final int kind;
    public final OptionFragment fragment;

    public OptionFragmentInvoker(OptionFragment optionFragment, int flags, int kind) {
        this.kind = kind;
        this.fragment = optionFragment;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
        switch (this.kind) {
            case 0:
                this.fragment.showSyncSettings(composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1));
                return Unit.INSTANCE;
            case 1:
                this.fragment.showGeneralSettings(composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1));
                return Unit.INSTANCE;
            default:
                this.fragment.showDivider(composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1));
                return Unit.INSTANCE;
        }
    }
}
