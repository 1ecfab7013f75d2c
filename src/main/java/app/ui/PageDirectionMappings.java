/*
 * Maps PageDirection ordinals to switch case numbers: RightToLeft to 1, LeftToRight to 2, any
 * other constant to 0.
 */
package app.ui;

import tw.zallevia.voler.enums.PageDirection;

public abstract class PageDirectionMappings {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[PageDirection.values().length];
        try {
            mapping[PageDirection.RightToLeft.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[PageDirection.LeftToRight.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
