package tw.zallevia.voler.database.bookshelf;

import app.function.UnaryFunction;

import java.io.Serializable;

import sqlite.SqlConnection;

import tw.zallevia.voler.database.openbook.OpenBookPendingEventDao_Impl;

public final class BookshelfBlobOrStringCallable implements UnaryFunction {
    // 0: value is a byte[] for the bookshelf DAO, otherwise a String for the pending event DAO
    public final int operation;
    public final Serializable value;
    public final long time;

    public BookshelfBlobOrStringCallable(Serializable value, long time, int operation) {
        this.operation = operation;
        this.value = value;
        this.time = time;
    }

    @Override // app.function.UnaryFunction
    public final Object invoke(Object _connection) {
        int operation = this.operation;
        SqlConnection connection = (SqlConnection) _connection;
        // The cast depends on the code. A mismatched value and code fail with ClassCastException
        // only when invoked, not at construction.
        switch (operation) {
            case 0:
                return BookshelfDao_Impl.runQueryByBlob((byte[]) this.value, this.time, connection);
            default:
                return OpenBookPendingEventDao_Impl.runGetDue((String) this.value, this.time, connection);
        }
    }
}
