/*
 * Compose restart callback that redraws the search fragment's Content; both mode branches make the
 * same call.
 */
package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import tw.zallevia.voler.fragments.SearchFragment;

public final class SearchPageInvoker implements Function2 {
    public final SearchFragment fragment;
    public final int mode;

    /**
     * The second int parameter is not stored.
     */
    public SearchPageInvoker(SearchFragment searchFragment, int i5, int i6) {
        this.mode = i6;
        this.fragment = searchFragment;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        invoke((Composer) obj, ((Number) obj2).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer composer, int i5) {
        switch (this.mode) {
            case 0:
                // Passes changed flags with the force bit set, so Content recomposes rather than
                // skips. The i5 passed by the Composer is ignored.
                int iS = RecomposeScopeImplKt.updateChangedFlags(1);
                this.fragment.Content(composer, iS);
                break;
            default:
                int iS2 = RecomposeScopeImplKt.updateChangedFlags(1);
                this.fragment.Content(composer, iS2);
                break;
        }
    }
}
