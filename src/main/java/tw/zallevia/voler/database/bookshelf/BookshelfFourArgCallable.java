package tw.zallevia.voler.database.bookshelf;

import app.function.UnaryFunction;

import sqlite.SqlConnection;

public final class BookshelfFourArgCallable implements UnaryFunction {
    public final long bookId;
    public final boolean isRenting;
    public final long returnTime;
    public final long rentTime;

    /**
     * The constructor order differs from UpdateFromRentingList's. returnTime and rentTime are both
     * long, so swapping them still compiles and stores the wrong times.
     */
    public BookshelfFourArgCallable(long bookId, long returnTime, boolean isRenting, long rentTime) {
        this.bookId = bookId;
        this.isRenting = isRenting;
        this.returnTime = returnTime;
        this.rentTime = rentTime;
    }

    @Override // app.function.UnaryFunction
    public final Object invoke(Object _connection) {
        return BookshelfDao_Impl.UpdateFromRentingList(this.bookId, this.isRenting, this.returnTime, this.rentTime, (SqlConnection) _connection);
    }
}
