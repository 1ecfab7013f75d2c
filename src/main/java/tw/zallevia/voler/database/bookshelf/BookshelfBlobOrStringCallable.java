/*
 * Wraps one deferred query as a Function1 that receives a SQLiteConnection and returns whatever
 * the chosen static DAO method returns. The value, time and operation code are fixed at
 * construction. invoke casts value to the type its branch needs, so a mismatched value type throws
 * ClassCastException only when the callback runs.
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

import java.io.Serializable;


import tw.zallevia.voler.database.openbook.OpenBookPendingEventDao_Impl;

public final class BookshelfBlobOrStringCallable implements Function1 {
    // 0: value is a byte[] for the bookshelf DAO, otherwise a String for the pending event DAO
    public final int operation;
    /**
     * Typed as Serializable so one field can hold either a byte[] or a String; the cast happens
     * per branch in invoke.
     */
    public final Serializable value;
    public final long time;

    public BookshelfBlobOrStringCallable(Serializable value, long time, int operation) {
        this.operation = operation;
        this.value = value;
        this.time = time;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object _connection) {
        int operation = this.operation;
        SQLiteConnection connection = (SQLiteConnection) _connection;
        // Only 0 is matched; every other code, negatives included, runs the pending-event query
        // with value cast to String.
        switch (operation) {
            case 0:
                return BookshelfDao_Impl.runQueryByBlob((byte[]) this.value, this.time, connection);
            default:
                return OpenBookPendingEventDao_Impl.runGetDue((String) this.value, this.time, connection);
        }
    }
}
