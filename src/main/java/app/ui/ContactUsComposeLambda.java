/*
 * Calls one of the contact-us fragment's composable sections with the captured state. The variant
 * chosen at construction picks the section. Each call passes the stored changed value with its
 * lowest bit set, run through updateChangedFlags.
 */
package app.ui;

import tw.zallevia.voler.fragments.ContactUsFragment;

public final class ContactUsComposeLambda implements kotlin.jvm.functions.Function2 {
    public final androidx.compose.runtime.MutableState state;
    public final int variant;
    public final int changed;
    public final ContactUsFragment fragment;

    @Override
    public final Object invoke(Object composerObject, Object changedFlags) {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerObject;
        ((Integer) changedFlags).intValue();
        switch (this.variant) {
            case 0:
                // The incoming flags are not forwarded. this.changed | 1 is used instead, so a
                // stored 4 becomes 5 before updateChangedFlags.
                this.fragment.EmailSection(this.state, composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return unit;
            case 1:
                this.fragment.TemplateSection(this.state, composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return unit;
            default:
                // Any variant other than 0 or 1 renders SyncState (the fragment's DelayedFlagReset).
                this.fragment.DelayedFlagReset(this.state, composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return unit;
        }
    }

    /**
     * Argument order differs from field order here, since changed comes before variant.
     */
    public ContactUsComposeLambda(ContactUsFragment contactUsFragment, androidx.compose.runtime.MutableState state, int changed, int variant) {
        this.variant = variant;
        this.fragment = contactUsFragment;
        this.state = state;
        this.changed = changed;
    }
}
