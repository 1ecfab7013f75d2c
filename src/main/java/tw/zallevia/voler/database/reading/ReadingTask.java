/*
 * Pairs a Reading with its DAO as the write block that performBlocking runs. At invoke time it
 * sends the Reading and the supplied connection to the DAO's static add or update helper.
 * ReadingDao_Impl.add builds it with mode 0 and update with mode 1, the opposite numbering to
 * ActivityLogsTask.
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


public final class ReadingTask implements Function1 {
    // 0 adds, any other value updates
    public final int mode;
    public final ReadingDao_Impl dao;
    public final Reading reading;

    public ReadingTask(ReadingDao_Impl readingDao_Impl, Reading reading, int i) {
        this.mode = i;
        this.dao = readingDao_Impl;
        this.reading = reading;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int i = this.mode;
        ReadingDao_Impl readingDao_Impl = this.dao;
        Reading reading = this.reading;
        switch (i) {
            case 0:
                // Both helpers return null, which performBlocking hands back and add and update
                // ignore.
                return ReadingDao_Impl.addInTransaction(readingDao_Impl, reading, (SQLiteConnection) obj);
            default:
                return ReadingDao_Impl.updateInTransaction(readingDao_Impl, reading, (SQLiteConnection) obj);
        }
    }
}
