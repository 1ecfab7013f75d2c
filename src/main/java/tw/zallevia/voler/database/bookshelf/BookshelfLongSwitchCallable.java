/*
 * Ties a DAO instance and a row id to an operation code so one Function1 class can defer either of
 * two id-based calls. Code 0 runs runQueryById; every other code runs runUpdateById. Each call
 * receives the stored dao, the id and the connection handed to invoke.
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


public final class BookshelfLongSwitchCallable implements Function1 {
    // Selects which DAO operation runs for the id
    public final int operation;
    public final BookshelfDao_Impl dao;
    public final long id;

    public BookshelfLongSwitchCallable(BookshelfDao_Impl dao, long id, int operation) {
        this.operation = operation;
        this.dao = dao;
        this.id = id;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object _connection) {
        int operation = this.operation;
        SQLiteConnection connection = (SQLiteConnection) _connection;
        // No code is rejected; anything other than 0 takes the update path, so an unexpected code
        // writes rather than fails.
        switch (operation) {
            case 0:
                return BookshelfDao_Impl.runQueryById(this.dao, this.id, connection);
            default:
                return BookshelfDao_Impl.runUpdateById(this.dao, this.id, connection);
        }
    }
}
