/*
 * Builds two static int tables indexed by enum ordinal. The first maps the Pdf and Epub formats,
 * and the second maps the Rental, Collection and History shelf units, each to a 1-based case
 * number that switch code can use. Any constant not listed keeps 0, so it matches no case.
 */
package app.ui;

import tw.zallevia.voler.enums.BookFormat;
import tw.zallevia.voler.enums.BookshelfUnit;

/** Ordinal lookup tables for switching on {@link BookFormat} and {@link BookshelfUnit}. */
public abstract class BookFormatMapping {
    public static final int[] $EnumSwitchMapping$0;
    public static final int[] $EnumSwitchMapping$1;

    static {
        // Sized from values() so that every ordinal has a slot; ordinals that are not assigned
        // below read 0.
        int[] formats = new int[BookFormat.values().length];
        // The catch lets the class still load if the enum at run time lacks this constant, leaving
        // that slot at 0.
        try {
            formats[BookFormat.Pdf.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            formats[BookFormat.Epub.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = formats;
        int[] units = new int[BookshelfUnit.values().length];
        try {
            units[BookshelfUnit.Rental.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            units[BookshelfUnit.Collection.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            units[BookshelfUnit.History.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$1 = units;
    }
}
