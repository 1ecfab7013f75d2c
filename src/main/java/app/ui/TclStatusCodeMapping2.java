/*
 * Builds a lookup from TclStatusCode ordinals to the case numbers 1 through 9 for nine listed
 * constants; every other constant maps to 0. A switch over a status code can index this array by
 * ordinal and branch on the stored number.
 */
package app.ui;

import tw.zallevia.voler.enums.TclStatusCode;

public abstract class TclStatusCodeMapping2 {
    public static final int[] $EnumSwitchMapping$0;

    static {
        // Sized by the enum's constant count at runtime, so every ordinal has a slot.
        int[] mapping = new int[TclStatusCode.values().length];
        try {
            mapping[TclStatusCode.AccountNotExist.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[TclStatusCode.IncorrectPassword.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[TclStatusCode.IncorrectDomain.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[TclStatusCode.RateLimit.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[TclStatusCode.ServerError.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[TclStatusCode.DatabaseConnectionFailed.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[TclStatusCode.CaptchaRequired.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[TclStatusCode.CaptchaInvalid.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[TclStatusCode.CaptchaExpired.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
