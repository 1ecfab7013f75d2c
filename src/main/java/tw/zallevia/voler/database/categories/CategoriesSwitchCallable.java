/*
 * Carries a Categories entity, the DAO holding its adapters and an operation code, so
 * CategoriesDao_Impl add, delete and update can each pass one Function1 to DBUtil.performBlocking.
 * When invoke receives the connection, the code picks runDelete, runAdd or runUpdate, and the null
 * each returns is passed back.
 */
package tw.zallevia.voler.database.categories;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import kotlin.jvm.functions.Function1;


public final class CategoriesSwitchCallable implements Function1 {
    public final CategoriesDao_Impl dao;
    public final Categories categories;
    // 0 = delete, 1 = add, anything else = update
    public final int operation;

    /**
     * CategoriesDao_Impl passes 0 from delete, 1 from add and 2 from update; 2 reaches the default
     * branch.
     */
    public CategoriesSwitchCallable(CategoriesDao_Impl dao, Categories categories, int operation) {
        this.operation = operation;
        this.dao = dao;
        this.categories = categories;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object _connection) {
        // There is no branch that rejects a code, so any value other than 0 or 1 performs an
        // update.
        switch (this.operation) {
            case 0:
                return CategoriesDao_Impl.runDelete(this.dao, this.categories, (SQLiteConnection) _connection);
            case 1:
                return CategoriesDao_Impl.runAdd(this.dao, this.categories, (SQLiteConnection) _connection);
            default:
                return CategoriesDao_Impl.runUpdate(this.dao, this.categories, (SQLiteConnection) _connection);
        }
    }
}
