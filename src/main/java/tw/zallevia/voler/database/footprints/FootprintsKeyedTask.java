/*
 * Carries a string key and an int to one of two static calls, runGetActivityBooks or
 * countStalledByAccountBody, run on the SQLiteConnection given to invoke. Only the key, the number
 * and the connection reach the callee. Its return value comes back unchanged as the result of
 * invoke.
 */
package tw.zallevia.voler.database.footprints;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import kotlin.jvm.functions.Function1;


import tw.zallevia.voler.database.openbook.OpenBookPendingEventDao_Impl;

public final class FootprintsKeyedTask implements Function1 {
    // 0 queries the footprints DAO, any other value the pending event DAO
    public final int mode;
    public final String key;
    public final int number;

    /**
     * Argument order differs from field order: the second int is the number and the third is the
     * mode.
     */
    public FootprintsKeyedTask(String str, int i, int i2) {
        this.mode = i2;
        this.key = str;
        this.number = i;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        SQLiteConnection connection = (SQLiteConnection) obj;
        switch (this.mode) {
            case 0:
                return FootprintsDao_Impl.runGetActivityBooks(this.key, this.number, connection);
            default:
                return OpenBookPendingEventDao_Impl.countStalledByAccountBody(this.key, this.number, connection);
        }
    }
}
