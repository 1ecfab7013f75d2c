package tw.zallevia.voler.database.bookshelf;

import app.function.UnaryFunction;

import sqlite.SqlConnection;

public final class BookshelfLongSwitchCallable implements UnaryFunction {
    // Selects which DAO operation runs for the id
    public final int operation;
    public final BookshelfDao_Impl dao;
    public final long id;

    public BookshelfLongSwitchCallable(BookshelfDao_Impl dao, long id, int operation) {
        this.operation = operation;
        this.dao = dao;
        this.id = id;
    }

    @Override // app.function.UnaryFunction
    public final Object invoke(Object _connection) {
        int operation = this.operation;
        SqlConnection connection = (SqlConnection) _connection;
        // 0 queries by id. Every other value updates by id, so a mistyped code writes rather than
        // reads.
        switch (operation) {
            case 0:
                return BookshelfDao_Impl.runQueryById(this.dao, this.id, connection);
            default:
                return BookshelfDao_Impl.runUpdateById(this.dao, this.id, connection);
        }
    }
}
