/*
 * Re-runs the fragment's renderAuthors composable with the four author strings captured at
 * construction. The call receives the Composer passed to invoke, and the stored changed value has
 * its lowest bit set before it goes through updateChangedFlags.
 */
package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import tw.zallevia.voler.fragments.BookshelfFragment;

public final class BookshelfLambda implements Function2 {
    public final BookshelfFragment fragment;
    public final String text1;
    public final String text2;
    public final String text3;
    public final String text4;
    public final int changed;

    public BookshelfLambda(BookshelfFragment bookshelfFragment, String str, String str2, String str3, String str4, int i) {
        this.fragment = bookshelfFragment;
        this.text1 = str;
        this.text2 = str2;
        this.text3 = str3;
        this.text4 = str4;
        this.changed = i;
    }

    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // The four strings are passed in the order they were captured, so the constructor's
        // argument order must match renderAuthors' parameters.
        this.fragment.renderAuthors(this.text1, this.text2, this.text3, this.text4, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
        return Unit.INSTANCE;
    }
}
