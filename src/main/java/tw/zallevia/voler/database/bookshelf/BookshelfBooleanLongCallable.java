/*
 * Captures an opened-book flag and id so that BookshelfDao_Impl.UpdateOpenedBook can run later on
 * the connection passed to invoke; invoke returns that method's result unchanged.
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


public final class BookshelfBooleanLongCallable implements Function1 {
    public final boolean isOpen;
    public final long openId;

    /**
     * The constructor takes openId first, but invoke passes isOpen first, so the two argument
     * orders differ.
     */
    public BookshelfBooleanLongCallable(long openId, boolean isOpen) {
        this.isOpen = isOpen;
        this.openId = openId;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object _connection) {
        return BookshelfDao_Impl.UpdateOpenedBook(this.isOpen, this.openId, (SQLiteConnection) _connection);
    }
}
