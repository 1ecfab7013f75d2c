/*
 * Continuation that keeps two ints, a text, the resume value and label across suspensions of
 * RentalHistoryFetcher.fetchRentals.
 */
package app.sync;

import app.coroutines.InterceptedContinuation;

public final class SiteContinuation extends InterceptedContinuation {
    public int savedInt;
    public int savedOtherInt;
    public String savedText;
    public Object result;
    public int label;
    public final RentalHistoryFetcher owner;

    public SiteContinuation(RentalHistoryFetcher owner, InterceptedContinuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // Sets label's top bit and re-enters fetchRentals with this object.
        return this.owner.fetchRentals(0, 0, this);
    }
}
