/*
 * Re-invokes one of three SupportFragment composables, picked by kind: 0 for SupportScreen, 1 for
 * TermsScreen and any other value for Divider. Each call receives the Composer given to invoke.
 */
package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import tw.zallevia.voler.fragments.SupportFragment;

public final class SupportLambda implements Function2 {
    public final int kind;
    public final SupportFragment fragment;

    public SupportLambda(SupportFragment supportFragment, int changed, int kind) {
        this.kind = kind;
        this.fragment = supportFragment;
    }

    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        switch (kind) {
            case 0:
                // Every branch passes updateChangedFlags(1) as the flags, whatever changed value
                // the constructor was given.
                fragment.SupportScreen(composer, RecomposeScopeImplKt.updateChangedFlags(1));
                return Unit.INSTANCE;
            case 1:
                fragment.TermsScreen(composer, RecomposeScopeImplKt.updateChangedFlags(1));
                return Unit.INSTANCE;
            default:
                fragment.Divider(composer, RecomposeScopeImplKt.updateChangedFlags(1));
                return Unit.INSTANCE;
        }
    }
}
