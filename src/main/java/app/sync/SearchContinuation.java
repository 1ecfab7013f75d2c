/*
 * Continuation holding the query texts, scope, sort, order and an int between suspensions of
 * SearchClient.searchBooks, plus the resume value and label.
 */
package app.sync;

import app.coroutines.InterceptedContinuation;
import tw.zallevia.voler.enums.SearchOrder;
import tw.zallevia.voler.enums.SearchScope;
import tw.zallevia.voler.enums.SearchSort;

public final class SearchContinuation extends InterceptedContinuation {
    public String savedText;
    public String savedSecondText;
    public SearchScope savedScope;
    public String savedThirdText;
    public SearchSort savedSort;
    public SearchOrder savedOrder;
    public int savedInt;
    public Object result;
    public int label;
    public final SearchClient owner;

    public SearchContinuation(SearchClient owner, InterceptedContinuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // Marks label's top bit, keeping the resume point in the lower bits, and re-enters
        // searchBooks with this object as its continuation.
        return this.owner.searchBooks(null, null, null, null, null, null, false, 0, 0, this);
    }
}
