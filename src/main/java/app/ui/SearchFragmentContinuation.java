package app.ui;

import tw.zallevia.voler.fragments.SearchFragment;

public final class SearchFragmentContinuation extends V5.c_2 {
    public int label;
    public Object result;

    public final SearchFragment searchFragment;

    public SearchFragmentContinuation(SearchFragment searchFragment, V5.c_2 continuation) {
        super(continuation);
        this.searchFragment = searchFragment;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit so the suspend function knows it is being resumed.
        this.label |= Integer.MIN_VALUE;
        // Passing this object back, with the result stored above, lets the call continue from its
        // saved label.
        return SearchFragment.fetchYearMonthBuckets(this.searchFragment, null, this);
    }
}
