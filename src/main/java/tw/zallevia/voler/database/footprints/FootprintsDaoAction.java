/*
 * Holds a Footprints entity and its DAO as a function object. When invoked with an
 * SQLiteConnection, it hands the entity and that connection to the DAO's runInsert or runUpdate,
 * whichever mode selects. Its only state is three final fields set in the constructor, so one
 * instance can be invoked with whatever connection the caller supplies.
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


public final class FootprintsDaoAction implements Function1 {
    // 0 selects the first operation, any other value the second
    public final int mode;
    public final FootprintsDao_Impl dao;
    public final Footprints footprints;

    public FootprintsDaoAction(FootprintsDao_Impl footprintsDao_Impl, Footprints footprints, int i) {
        this.mode = i;
        this.dao = footprintsDao_Impl;
        this.footprints = footprints;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int i = this.mode;
        FootprintsDao_Impl footprintsDao_Impl = this.dao;
        Footprints footprints = this.footprints;
        switch (i) {
            case 0:
                // The argument must be an SQLiteConnection. Any other object fails the cast with a
                // ClassCastException before the DAO is reached.
                return footprintsDao_Impl.runInsert(footprints, (SQLiteConnection) obj);
            default:
                return footprintsDao_Impl.runUpdate(footprints, (SQLiteConnection) obj);
        }
    }
}
