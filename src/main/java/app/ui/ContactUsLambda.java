/*
 * Calls one of two composable sections of the contact-us fragment, chosen by variant: 0 draws
 * ContactUsContent and any other value draws InfoList. The incoming flags are only cast-checked,
 * and both calls pass updateChangedFlags(1) whatever they hold.
 */
package app.ui;

import tw.zallevia.voler.fragments.ContactUsFragment;

public final class ContactUsLambda implements kotlin.jvm.functions.Function2 {
    public final int variant;
    public final ContactUsFragment fragment;

    @Override
    public final Object invoke(Object composerObject, Object changedFlags) {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerObject;
        ((Integer) changedFlags).getClass();
        switch (this.variant) {
            case 0:
                this.fragment.ContactUsContent(composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1));
                return unit;
            default:
                this.fragment.InfoList(composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1));
                return unit;
        }
    }

    public ContactUsLambda(ContactUsFragment contactUsFragment, int flags, int variant) {
        this.variant = variant;
        this.fragment = contactUsFragment;
    }
}
