/*
 * Resume state for BookHomeViewModel.loadNewArrivals. label holds the resume point, text,
 * viewModel and result are kept across suspension, and invokeSuspend stores the resumed value and
 * calls loadNewArrivals again with this object.
 */
package app.book;

import app.coroutines.InterceptedContinuation;

public final class SignInContinuation extends InterceptedContinuation {

    public int label;

    public String text;

    public Object result;

    public BookHomeViewModel viewModel;

    public final BookHomeViewModel owner;

    public SignInContinuation(BookHomeViewModel bookhomeviewmodel, InterceptedContinuation continuation) {
        super(continuation);
        owner = bookhomeviewmodel;
    }

    @Override
    public Object invokeSuspend(Object obj) {
        result = obj;
        label |= 0x80000000;
        return BookHomeViewModel.loadNewArrivals(owner, null, this);
    }
}
