/*
 * Provides one change listener for the search screen. It is built with a kind that names the value
 * type it expects: a String for 0, a SearchScope for 1, a SearchSort for 2 and a SearchOrder for
 * any other kind. Whatever the kind, invoke ends by calling performSearch(false) on the fragment.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import tw.zallevia.voler.enums.SearchOrder;
import tw.zallevia.voler.enums.SearchScope;
import tw.zallevia.voler.enums.SearchSort;
import tw.zallevia.voler.fragments.SearchFragment;

public final class SearchCallbackAction implements Function1 {
    public final int kind;
    public final SearchFragment fragment;

    public SearchCallbackAction(SearchFragment searchFragment, int i) {
        this.kind = i;
        this.fragment = searchFragment;
    }

    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // The cast enforces the expected type, so a value of another type throws
                // ClassCastException before the search runs.
                String it = (String) obj;
                this.fragment.performSearch(false);
                return Unit.INSTANCE;
            case 1:
                SearchScope it2 = (SearchScope) obj;
                this.fragment.performSearch(false);
                return Unit.INSTANCE;
            case 2:
                SearchSort it3 = (SearchSort) obj;
                this.fragment.performSearch(false);
                return Unit.INSTANCE;
            default:
                SearchOrder it4 = (SearchOrder) obj;
                this.fragment.performSearch(false);
                return Unit.INSTANCE;
        }
    }
}
