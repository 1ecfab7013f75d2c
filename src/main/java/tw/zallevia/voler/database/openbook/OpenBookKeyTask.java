/*
 * Holds three strings and a timestamp for one call, executeDeleteAcknowledgedRental, which invoke
 * runs on the supplied connection. Unlike the other tasks here, it has no mode switch.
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


public final class OpenBookKeyTask implements Function1 {
    public final String first;
    public final String second;
    public final String third;
    public final long time;

    /**
     * The timestamp comes first here, but it is passed last to the delete, after first, second and
     * third in that order.
     */
    public OpenBookKeyTask(long j, String str, String str2, String str3) {
        this.first = str;
        this.second = str2;
        this.third = str3;
        this.time = j;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        String str = this.first;
        String str2 = this.second;
        String str3 = this.third;
        return OpenBookPendingEventDao_Impl.executeDeleteAcknowledgedRental(str, str2, str3, this.time, (SQLiteConnection) obj);
    }
}
