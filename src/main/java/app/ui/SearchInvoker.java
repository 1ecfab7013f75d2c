/*
 * Compose restart callback that redraws the search screen's series section for a fixed query; both
 * mode branches make the same renderSeries call.
 */
package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import tw.zallevia.voler.fragments.SearchFragment;

public final class SearchInvoker implements Function2 {
    public final SearchFragment fragment;
    public final int mode;
    public final String query;

    /**
     * The third int parameter is not kept; only the fourth sets the mode.
     */
    public SearchInvoker(SearchFragment searchFragment, String str, int i5, int i6) {
        this.mode = i6;
        this.fragment = searchFragment;
        this.query = str;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        invoke((Composer) obj, ((Number) obj2).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer composer, int i5) {
        switch (this.mode) {
            case 0:
                // updateChangedFlags(1) passes changed flags with the force bit set, so
                // renderSeries recomposes instead of skipping. The incoming i5 is not used.
                int iS = RecomposeScopeImplKt.updateChangedFlags(1);
                this.fragment.renderSeries(this.query, composer, iS);
                break;
            default:
                int iS2 = RecomposeScopeImplKt.updateChangedFlags(1);
                this.fragment.renderSeries(this.query, composer, iS2);
                break;
        }
    }
}
