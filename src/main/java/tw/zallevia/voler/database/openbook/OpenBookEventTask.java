/*
 * Binds one OpenBookPendingEvent to its DAO, so that a later call with an SQLiteConnection runs
 * the static executeInsert or executeUpdate helper on it. The helpers are static, so they receive
 * the DAO instance explicitly along with the event and the connection. Whatever they return
 * becomes the result of invoke.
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


public final class OpenBookEventTask implements Function1 {
    // 0 inserts, any other value updates
    public final int mode;
    public final OpenBookPendingEventDao_Impl dao;
    public final OpenBookPendingEvent event;

    /**
     * The mode comes last. Passing 0 routes the event to executeInsert when the task is invoked; 1
     * or any other value routes it to executeUpdate.
     */
    public OpenBookEventTask(OpenBookPendingEventDao_Impl openBookPendingEventDao_Impl, OpenBookPendingEvent openBookPendingEvent, int i) {
        this.mode = i;
        this.dao = openBookPendingEventDao_Impl;
        this.event = openBookPendingEvent;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int i = this.mode;
        OpenBookPendingEventDao_Impl openBookPendingEventDao_Impl = this.dao;
        OpenBookPendingEvent openBookPendingEvent = this.event;
        switch (i) {
            case 0:
                return OpenBookPendingEventDao_Impl.executeInsert(openBookPendingEventDao_Impl, openBookPendingEvent, (SQLiteConnection) obj);
            default:
                return OpenBookPendingEventDao_Impl.executeUpdate(openBookPendingEventDao_Impl, openBookPendingEvent, (SQLiteConnection) obj);
        }
    }
}
