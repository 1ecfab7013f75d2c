/*
 * Resume state for BookHomeViewModel.loadBanners. label holds the resume point, viewModel and
 * result are kept across suspension, and invokeSuspend stores the resumed value and calls
 * loadBanners again with this object.
 */
package app.book;

import app.coroutines.InterceptedContinuation;

public final class LoadBookContinuation extends InterceptedContinuation {

    public int label;

    public BookHomeViewModel viewModel;

    public Object result;

    public final BookHomeViewModel owner;

    public LoadBookContinuation(BookHomeViewModel bookhomeviewmodel, InterceptedContinuation continuation) {
        super(continuation);
        owner = bookhomeviewmodel;
    }

    @Override
    public Object invokeSuspend(Object obj) {
        result = obj;
        label |= 0x80000000;
        return BookHomeViewModel.loadBanners(owner, null, this);
    }
}
