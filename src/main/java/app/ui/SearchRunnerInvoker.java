/*
 * Compose restart callback that redraws one facet chip of the search screen using the query, time
 * range and click action captured at construction.
 */
package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import tw.zallevia.voler.fragments.SearchFragment;

public final class SearchRunnerInvoker implements Function2 {
    public final Function0 action;
    public final SearchFragment fragment;
    /**
     * Changed flags from the original call, reused on every redraw.
     */
    public final int flags;
    public final long endMillis;
    public final String query;
    public final long startMillis;

    public SearchRunnerInvoker(SearchFragment searchFragment, String str, long j3, long j6, Function0 function0, int i5) {
        this.fragment = searchFragment;
        this.query = str;
        this.startMillis = j3;
        this.endMillis = j6;
        this.action = function0;
        this.flags = i5;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        invoke((Composer) obj, ((Number) obj2).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer composer, int i5) {
        // ORs in the force bit before updateChangedFlags, so the chip always recomposes while
        // keeping the captured flags. The incoming i5 is unused.
        int iS = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
        this.fragment.renderFacetChip(this.query, this.startMillis, this.endMillis, this.action, composer, iS);
    }
}
