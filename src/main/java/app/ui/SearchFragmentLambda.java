package app.ui;

import tw.zallevia.voler.fragments.SearchFragment;

/**
 * Both variants run identical code, so the variant value does not change what is rendered.
 */
public final class SearchFragmentLambda implements d6.p_2 {
    public final int variant;
    public final SearchFragment fragment;

    @Override
    public final Object invoke(Object composerObject, Object changedFlags) {
        switch (this.variant) {
            case 0:
                U.o_2 composer = (U.o_2) composerObject;
                // Renders unless the low two flag bits equal 2 and composer.z() is true.
                // searchState is read fresh on each invocation.
                if ((((Number) changedFlags).intValue() & 3) != 2 || !composer.z()) {
                    SearchFragment searchFragment = this.fragment;
                    searchFragment.renderResultsPage(searchFragment.searchState, composer, 0);
                } else {
                    composer.N();
                }
                return O5.r.a;
            default:
                U.o_2 composer2 = (U.o_2) composerObject;
                if ((((Number) changedFlags).intValue() & 3) != 2 || !composer2.z()) {
                    SearchFragment searchFragment2 = this.fragment;
                    searchFragment2.renderResultsPage(searchFragment2.searchState, composer2, 0);
                } else {
                    composer2.N();
                }
                return O5.r.a;
        }
    }

    public SearchFragmentLambda(SearchFragment searchFragment, int variant) {
        this.variant = variant;
        this.fragment = searchFragment;
    }
}
