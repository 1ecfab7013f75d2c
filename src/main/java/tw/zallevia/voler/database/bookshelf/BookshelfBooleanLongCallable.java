package tw.zallevia.voler.database.bookshelf;

import app.function.UnaryFunction;

import sqlite.SqlConnection;

/**
 * Wraps UpdateOpenedBook for a connection callback; that call takes the flag before the id, the
 * reverse of this constructor.
 */
public final class BookshelfBooleanLongCallable implements UnaryFunction {
    public final boolean isOpen;
    public final long openId;

    public BookshelfBooleanLongCallable(long openId, boolean isOpen) {
        this.isOpen = isOpen;
        this.openId = openId;
    }

    @Override // app.function.UnaryFunction
    public final Object invoke(Object _connection) {
        return BookshelfDao_Impl.UpdateOpenedBook(this.isOpen, this.openId, (SqlConnection) _connection);
    }
}
