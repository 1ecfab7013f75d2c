/*
 * Defers a delete, add or update of one Bookshelf as a Function1 run on a SQLiteConnection. The
 * operation code picks the static BookshelfDao_Impl method, and the stored dao and bookshelf are
 * passed through to it together with the connection.
 */
package tw.zallevia.voler.database.bookshelf;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import kotlin.jvm.functions.Function1;


public final class BookshelfSwitchCallable implements Function1 {
    // Selects which DAO operation runs for the bookshelf
    public final int operation;
    public final BookshelfDao_Impl dao;
    public final Bookshelf bookshelf;

    public BookshelfSwitchCallable(BookshelfDao_Impl dao, Bookshelf bookshelf, int operation) {
        this.operation = operation;
        this.dao = dao;
        this.bookshelf = bookshelf;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object _connection) {
        // 0 deletes and 1 adds; every other code, including an unexpected one, becomes an update,
        // since there is no rejecting branch.
        switch (this.operation) {
            case 0:
                return BookshelfDao_Impl.runDeleteBookshelf(this.dao, this.bookshelf, (SQLiteConnection) _connection);
            case 1:
                return BookshelfDao_Impl.runAddBookshelf(this.dao, this.bookshelf, (SQLiteConnection) _connection);
            default:
                return BookshelfDao_Impl.runUpdateBookshelf(this.dao, this.bookshelf, (SQLiteConnection) _connection);
        }
    }
}
