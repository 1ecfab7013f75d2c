/*
 * Maps ten TclStatusCode constants, from the SSO agent error through the captcha errors, to case
 * numbers 1 to 10 by ordinal, so status handling can switch on them. Statuses that are not listed
 * stay 0 and fall to a switch's default branch.
 */
package app.ui;

import tw.zallevia.voler.enums.TclStatusCode;

/** Ordinal lookup table for switching on {@link TclStatusCode}. */
public abstract class TclStatusCodeMapping {
    public static final int[] $EnumSwitchMapping$0;

    static {
        // One slot per constant in the enum at run time, all starting at 0.
        int[] mapping = new int[TclStatusCode.values().length];
        // Each assignment has its own try so that one missing constant leaves only its own slot at
        // 0 and the others are still filled.
        try {
            mapping[TclStatusCode.SsoAgentError.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[TclStatusCode.ServerError.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[TclStatusCode.DatabaseConnectionFailed.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[TclStatusCode.NetworkUnavailable.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[TclStatusCode.AccountNotExist.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[TclStatusCode.IncorrectPassword.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[TclStatusCode.RateLimit.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[TclStatusCode.CaptchaRequired.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[TclStatusCode.CaptchaInvalid.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[TclStatusCode.CaptchaExpired.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
