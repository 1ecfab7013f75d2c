/*
 * Packs an int and a timestamp, then on invoke passes them with the given connection to
 * queryExpiredOrMaxRetried or executeDeleteExpiredOrMaxRetried. Both branches take the same two
 * values in the same order, so the query and the delete receive identical arguments.
 */
package tw.zallevia.voler.database.openbook;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import kotlin.jvm.functions.Function1;


public final class OpenBookIdTask implements Function1 {
    // 0 queries, any other value deletes
    public final int mode;
    public final int number;
    public final long time;

    /**
     * The first int is the number and the second is the mode, the reverse of how the fields are
     * declared.
     */
    public OpenBookIdTask(int i, int i2, long j) {
        this.mode = i2;
        this.number = i;
        this.time = j;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        SQLiteConnection connection = (SQLiteConnection) obj;
        switch (this.mode) {
            case 0:
                return OpenBookPendingEventDao_Impl.queryExpiredOrMaxRetried(this.number, this.time, connection);
            default:
                return OpenBookPendingEventDao_Impl.executeDeleteExpiredOrMaxRetried(this.number, this.time, connection);
        }
    }
}
