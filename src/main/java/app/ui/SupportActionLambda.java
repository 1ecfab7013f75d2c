/*
 * Re-invokes one of two SupportFragment composables, with the choice fixed by the constructor
 * used. The constructor taking text and a click callback sets kind 1, which calls SupportItem. The
 * one taking a modifier and content sets kind 0, which calls SupportScaffold. Both kinds pass the
 * Composer from invoke, and the argument and callback fields hold a different type per kind.
 */
package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import tw.zallevia.voler.fragments.SupportFragment;

public final class SupportActionLambda implements Function2 {
    public final int kind;
    public final SupportFragment fragment;
    public final int number;
    public final Object argument;
    public final Function callback;
    public final int flags;

    /**
     * In this form number is the item's number passed to SupportItem, and flags carries the
     * changed bits.
     */
    public SupportActionLambda(SupportFragment supportFragment, int number, String text, Function0 onClick, int flags) {
        this.kind = 1;
        this.fragment = supportFragment;
        this.number = number;
        this.argument = text;
        this.callback = onClick;
        this.flags = flags;
    }

    /**
     * In this form number carries the changed bits and flags is passed through unchanged as the
     * last argument.
     */
    public SupportActionLambda(SupportFragment supportFragment, androidx.compose.ui.Modifier modifier, Function2 composableContent, int number, int flags) {
        this.kind = 0;
        this.fragment = supportFragment;
        this.argument = modifier;
        this.callback = composableContent;
        this.number = number;
        this.flags = flags;
    }

    public final Object invoke(Object obj, Object obj2) {
        switch (kind) {
            case 0: {
                Composer composer = (Composer) obj;
                ((Integer) obj2).intValue();
                // The lowest bit of number is set and the result goes through updateChangedFlags;
                // flags is passed as given.
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.number | 1);
                Function2 composableContent = (Function2) this.callback;
                int flags = this.flags;
                this.fragment.SupportScaffold((androidx.compose.ui.Modifier) this.argument, composableContent, composer, updateChangedFlags, flags);
                return Unit.INSTANCE;
            }
            default: {
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).intValue();
                // The roles are swapped from kind 0: here flags supplies the changed bits and
                // number is the item number.
                int updateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                String str = (String) this.argument;
                Function0 onClick = (Function0) this.callback;
                this.fragment.SupportItem(this.number, str, onClick, composer2, updateChangedFlags2);
                return Unit.INSTANCE;
            }
        }
    }
}
