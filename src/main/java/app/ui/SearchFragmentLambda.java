/*
 * Draws the search fragment's results page from its current search state, or skips the group when
 * the flags and composer allow it. The variant is stored, but both branches run the same code, so
 * every variant renders the same page.
 */
package app.ui;

import androidx.compose.runtime.Composer;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import tw.zallevia.voler.fragments.SearchFragment;

public final class SearchFragmentLambda implements Function2 {
    /**
     * Only selects the switch branch, and 0 and any other value behave alike.
     */
    public final int variant;
    public final SearchFragment fragment;

    @Override
    public final Object invoke(Object composerObject, Object changedFlags) {
        switch (this.variant) {
            case 0:
                Composer composer = (Composer) composerObject;
                // Renders unless the low two flag bits equal 2 and composer.getSkipping() is true.
                // searchState is read fresh on each invocation.
                if ((((Number) changedFlags).intValue() & 3) != 2 || !composer.getSkipping()) {
                    SearchFragment searchFragment = this.fragment;
                    // Passes 0 for the changed flags instead of forwarding the incoming value.
                    searchFragment.renderResultsPage(searchFragment.getSearchState(), composer, 0);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            default:
                Composer composer2 = (Composer) composerObject;
                // Uses the same skip test and render call as variant 0.
                if ((((Number) changedFlags).intValue() & 3) != 2 || !composer2.getSkipping()) {
                    SearchFragment searchFragment2 = this.fragment;
                    searchFragment2.renderResultsPage(searchFragment2.getSearchState(), composer2, 0);
                } else {
                    composer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
        }
    }

    public SearchFragmentLambda(SearchFragment searchFragment, int variant) {
        this.variant = variant;
        this.fragment = searchFragment;
    }
}
