/*
 * Builds a lookup array, sized to CheckStatus's value count, that gives switch case numbers 1 to 4
 * for indexes 0 to 3. Each entry sits in its own try, so a NoSuchFieldError from the
 * CheckStatus.NORMAL reference skips only that entry.
 */
package app.ui;

import app.repair.CheckStatus;

public abstract class CheckStatusMappings {
    public static final int[] $EnumSwitchMapping$0;

    static {
        // Index i gets i + 1. Any index never written stays 0.
        int[] mapping = new int[CheckStatus.values().length];
        try {
            CheckStatus status = CheckStatus.NORMAL;
            mapping[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            CheckStatus status = CheckStatus.NORMAL;
            mapping[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            CheckStatus status = CheckStatus.NORMAL;
            mapping[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            CheckStatus status = CheckStatus.NORMAL;
            mapping[3] = 4;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
