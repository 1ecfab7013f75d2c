/*
 * Wraps one Binding write as a callback that Room's blocking runner calls with an open
 * SQLiteConnection. The int fixed at construction routes the call to the matching static task on
 * BindingDao_Impl, which then uses that DAO's shared adapters.
 */
package tw.zallevia.voler.database.binding;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import kotlin.jvm.functions.Function1;

public final class BindingDaoAction implements Function1 {
    /**
     * Set once by the caller and never changed. BindingDao_Impl passes 0 from add, 1 from upsert,
     * 2 from update and 3 from delete, and any value above 2 falls to the delete branch.
     */
    public final int type;
    public final BindingDao_Impl dao;
    public final Binding binding;

    public BindingDaoAction(BindingDao_Impl dao, Binding binding, int type) {
        this.type = type;
        this.dao = dao;
        this.binding = binding;
    }

    // type selects the write: 0 add, 1 upsert, 2 update, otherwise delete
    public final Object invoke(Object obj) {
        switch (this.type) {
            case 0:
                return BindingDao_Impl.addTask(this.dao, this.binding, (SQLiteConnection) obj);
            case 1:
                return BindingDao_Impl.upsertTask(this.dao, this.binding, (SQLiteConnection) obj);
            case 2:
                return BindingDao_Impl.updateTask(this.dao, this.binding, (SQLiteConnection) obj);
            default:
                return BindingDao_Impl.deleteTask(this.dao, this.binding, (SQLiteConnection) obj);
        }
    }
}
