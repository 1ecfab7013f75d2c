package app.ui;

import tw.zallevia.voler.fragments.ContactUsFragment;

public final class ContactUsLambda implements d6.p_2 {
    public final int variant;
    public final ContactUsFragment fragment;

    @Override
    public final Object invoke(Object composerObject, Object changedFlags) {
        O5.r unit = O5.r.a;
        U.o_2 composer = (U.o_2) composerObject;
        ((Integer) changedFlags).getClass();
        // Variant 0 renders ContactUsContent, and any other value renders InfoList.
        switch (this.variant) {
            case 0:
                this.fragment.ContactUsContent(U.d_2.S(1), composer);
                return unit;
            default:
                this.fragment.InfoList(U.d_2.S(1), composer);
                return unit;
        }
    }

    public ContactUsLambda(ContactUsFragment contactUsFragment, int flags, int variant) {
        this.variant = variant;
        this.fragment = contactUsFragment;
    }
}
