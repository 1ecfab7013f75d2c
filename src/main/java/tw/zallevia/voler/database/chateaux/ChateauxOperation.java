/*
 * Wraps one Chateaux write as a Kotlin Function1, so that DBUtil.performBlocking can call it with
 * a connection. Its kind code picks the ChateauxDao_Impl method, and all three fields are set once
 * in the constructor.
 */
package tw.zallevia.voler.database.chateaux;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import kotlin.jvm.functions.Function1;


public final class ChateauxOperation implements Function1 {
    public final int kind;
    public final ChateauxDao_Impl dao;
    public final Chateaux chateaux;

    public ChateauxOperation(ChateauxDao_Impl dao, Chateaux chateaux, int i) {
        this.kind = i;
        this.dao = dao;
        this.chateaux = chateaux;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kind 0 updates and kind 1 deletes. Any other value, including the 2 that add passes,
        // inserts.
        switch (kind) {
            case 0:
                return dao.runUpdate(chateaux, (SQLiteConnection) obj);
            case 1:
                return ChateauxDao_Impl.runDelete(dao, chateaux, (SQLiteConnection) obj);
            default:
                return dao.runInsert(chateaux, (SQLiteConnection) obj);
        }
    }
}
