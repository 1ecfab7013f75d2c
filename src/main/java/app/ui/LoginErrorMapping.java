/*
 * Assigns case numbers 1 to 5 to five TclStatusCode login error constants, indexed by ordinal, so
 * a switch over a status can branch on them. Every other status keeps 0 and reaches no case.
 */
package app.ui;

import tw.zallevia.voler.enums.TclStatusCode;

/** Ordinal lookup table for switching on {@link TclStatusCode} login errors. */
public abstract class LoginErrorMapping {
    public static final int[] $EnumSwitchMapping$0;

    static {
        // One slot per enum constant; each try block below tolerates the named constant being
        // absent at run time by leaving its slot at 0.
        int[] mapping = new int[TclStatusCode.values().length];
        try {
            mapping[TclStatusCode.AccountNotExist.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[TclStatusCode.IncorrectPassword.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[TclStatusCode.DataNotFound.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[TclStatusCode.ServerError.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[TclStatusCode.DatabaseConnectionFailed.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
