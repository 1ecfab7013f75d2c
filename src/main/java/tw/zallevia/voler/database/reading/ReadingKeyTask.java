/*
 * Carries a rentalSeqNo and startTimestamp pair. On invoke it deletes or loads the matching
 * Reading through ReadingDao_Impl's static helpers over the supplied connection.
 * ReadingDao_Impl.delete builds it with mode 0 and get with mode 1.
 */
package tw.zallevia.voler.database.reading;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import kotlin.jvm.functions.Function1;


public final class ReadingKeyTask implements Function1 {
    // 0 deletes, any other value loads
    public final int mode;
    public final long rentalSeqNo;
    public final long startTimestamp;

    public ReadingKeyTask(long j, long j2, int i) {
        this.mode = i;
        this.rentalSeqNo = j;
        this.startTimestamp = j2;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int i = this.mode;
        long j = this.rentalSeqNo;
        long j2 = this.startTimestamp;
        SQLiteConnection connection = (SQLiteConnection) obj;
        switch (i) {
            case 0:
                return ReadingDao_Impl.deleteQuery(j, j2, connection);
            default:
                // The delete branch yields null; this branch yields the Reading, or null when no
                // row matches.
                return ReadingDao_Impl.getQuery(j, j2, connection);
        }
    }
}
