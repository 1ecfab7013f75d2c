package app.ui;

import tw.zallevia.voler.fragments.ContactUsFragment;

public final class ContactUsComposeLambda implements d6.p_2 {
    public final U.W_2 state;
    public final int variant;
    public final int changed;
    public final ContactUsFragment fragment;

    @Override
    public final Object invoke(Object composerObject, Object changedFlags) {
        O5.r unit = O5.r.a;
        U.o_2 composer = (U.o_2) composerObject;
        ((Integer) changedFlags).intValue();
        switch (this.variant) {
            case 0:
                // The stored changed value is passed with its low bit forced on, so 4 becomes 5.
                this.fragment.EmailSection(this.state, composer, U.d_2.S(this.changed | 1));
                return unit;
            case 1:
                this.fragment.TemplateSection(this.state, composer, U.d_2.S(this.changed | 1));
                return unit;
            default:
                // Any variant other than 0 or 1 renders SyncState.
                this.fragment.SyncState(this.state, composer, U.d_2.S(this.changed | 1));
                return unit;
        }
    }

    public ContactUsComposeLambda(ContactUsFragment contactUsFragment, U.W_2 state, int changed, int variant) {
        this.variant = variant;
        this.fragment = contactUsFragment;
        this.state = state;
        this.changed = changed;
    }
}
