/*
 * Packages a book id, renting flag, return time and rent time into a Function1 that calls
 * BookshelfDao_Impl.UpdateFromRentingList on the connection given to invoke and returns its
 * result.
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


public final class BookshelfFourArgCallable implements Function1 {
    public final long bookId;
    public final boolean isRenting;
    public final long returnTime;
    public final long rentTime;

    /**
     * Callers pass returnTime before isRenting, while invoke forwards isRenting before returnTime;
     * the two long times sit in different positions, so keep each order as written.
     */
    public BookshelfFourArgCallable(long bookId, long returnTime, boolean isRenting, long rentTime) {
        this.bookId = bookId;
        this.isRenting = isRenting;
        this.returnTime = returnTime;
        this.rentTime = rentTime;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object _connection) {
        return BookshelfDao_Impl.UpdateFromRentingList(this.bookId, this.isRenting, this.returnTime, this.rentTime, (SQLiteConnection) _connection);
    }
}
