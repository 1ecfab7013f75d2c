/*
 * Re-invokes one of several composables, with the kind chosen at construction. Kinds 0 and 1 call
 * BookshelfFragment renderers, and 2 calls RepairScaffold with two content lambdas. Kinds 3 to 5
 * and any other value call SearchFragment renderers. Each call gets the Composer from invoke and
 * the captured changed value with its lowest bit set, passed through updateChangedFlags.
 */
package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.fragment.app.Fragment;

import java.util.List;

import app.util4.AppUtilsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import tw.zallevia.voler.fragments.BookshelfFragment;
import tw.zallevia.voler.fragments.SearchFragment;
import tw.zallevia.voler.protocols.TclCoverImageUrl;

public final class FragmentLambda implements Function2<Composer, Integer, Unit> {
    /**
     * Picks the branch in invoke; values outside 0 to 5 fall to the SearchFragment CoverImage
     * branch.
     */
    public final int kind;
    public final Object fragment;
    public final String book1;
    /**
     * Its type depends on kind: a cover URL for 0 and the default branch, a String for 1 and 4, an
     * Integer for 3, a List for 5, and a Function3 for 2.
     */
    public final Object book2;
    public final int changed;

    public FragmentLambda(Fragment fragment, String str, Object value, int i, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.book1 = str;
        this.book2 = value;
        this.changed = i;
    }

    /**
     * Fixes kind at 2 and stores the first content lambda in the fragment field, which the
     * RepairScaffold branch casts back to Function3.
     */
    public FragmentLambda(String str, Function3 composableContent, Function3 composableContent2, int i) {
        this.kind = 2;
        this.book1 = str;
        this.fragment = composableContent;
        this.book2 = composableContent2;
        this.changed = i;
    }

    @Override
    public final Unit invoke(Composer composer, Integer obj2) {
        int intValue = ((Integer) obj2).intValue();
        switch (kind) {
            case 0:
                ((BookshelfFragment) fragment).renderCover(book1, (TclCoverImageUrl) book2, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                return Unit.INSTANCE;
            case 1:
                ((BookshelfFragment) fragment).renderTitle(book1, (String) book2, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                return Unit.INSTANCE;
            case 2:
                // Here fragment holds a Function3, not a Fragment. The first constructor would
                // make this cast fail with ClassCastException if it were given kind 2.
                AppUtilsKt.RepairScaffold(book1, (Function3) fragment, (Function3) book2, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                return Unit.INSTANCE;
            case 3:
                ((SearchFragment) fragment).renderPublisher(book1, (Integer) book2, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                return Unit.INSTANCE;
            case 4:
                ((SearchFragment) fragment).renderTitle(book1, (String) book2, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                return Unit.INSTANCE;
            case 5:
                ((SearchFragment) fragment).renderCreators(book1, (List) book2, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                return Unit.INSTANCE;
            // Each value outside 0 to 5 ends here, which casts fragment to SearchFragment and
            // book2 to the cover URL type.
            default:
                ((SearchFragment) fragment).CoverImage(book1, (TclCoverImageUrl) book2, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                return Unit.INSTANCE;
        }
    }
}
