package tw.zallevia.voler.database.bookshelf;

import app.function.UnaryFunction;

import sqlite.SqlConnection;

/**
 * Routes one bookshelf write through a single connection callback.
 */
public final class BookshelfSwitchCallable implements UnaryFunction {
    // Selects which DAO operation runs for the bookshelf
    public final int operation;
    public final BookshelfDao_Impl dao;
    public final Bookshelf bookshelf;

    public BookshelfSwitchCallable(BookshelfDao_Impl dao, Bookshelf bookshelf, int operation) {
        this.operation = operation;
        this.dao = dao;
        this.bookshelf = bookshelf;
    }

    @Override // app.function.UnaryFunction
    public final Object invoke(Object _connection) {
        // 0 deletes and 1 adds. Any other value, not only 2, updates, so an unexpected code runs
        // an update instead of failing.
        switch (this.operation) {
            case 0:
                return BookshelfDao_Impl.runDeleteBookshelf(this.dao, this.bookshelf, (SqlConnection) _connection);
            case 1:
                return BookshelfDao_Impl.runAddBookshelf(this.dao, this.bookshelf, (SqlConnection) _connection);
            default:
                return BookshelfDao_Impl.runUpdateBookshelf(this.dao, this.bookshelf, (SqlConnection) _connection);
        }
    }
}
