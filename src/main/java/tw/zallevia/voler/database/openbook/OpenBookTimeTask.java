/*
 * Keeps one pending-event id. On invoke it passes the id with the supplied connection to queryById
 * or executeDeleteById and returns the callee's result unchanged.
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


public final class OpenBookTimeTask implements Function1 {
    // 0 queries by id, any other value deletes by id
    public final int mode;
    public final long id;

    /**
     * Id first, mode second. A task built with mode 0 calls queryById, so a caller wanting the
     * delete must pass a non-zero value.
     */
    public OpenBookTimeTask(long j, int i) {
        this.mode = i;
        this.id = j;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int i = this.mode;
        long j = this.id;
        SQLiteConnection connection = (SQLiteConnection) obj;
        switch (i) {
            case 0:
                return OpenBookPendingEventDao_Impl.queryById(j, connection);
            default:
                return OpenBookPendingEventDao_Impl.executeDeleteById(j, connection);
        }
    }
}
