/*
 * Implements CategoriesDao on Room's connection API: each method hands a callback to
 * DBUtil.performBlocking, which runs it on a SQLiteConnection. Writes (add, delete, update,
 * deleteAll) run as not read-only and inside a transaction; reads (get, getAll) run read-only
 * without one. add, delete and update go through CategoriesSwitchCallable back to the static
 * runAdd, runDelete or runUpdate and so to the adapter fields. The other methods use inline
 * callbacks calling static run methods that prepare raw SQL. Text columns bind NULL when the
 * getter returns null.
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



import java.util.ArrayList;
import java.util.Collections;
import java.util.List;



public final class CategoriesDao_Impl implements CategoriesDao {
    /**
     * Assigned in the constructor rather than inline; used only by runAdd.
     */
    private final EntityInsertAdapter __insertAdapterOfCategories;
    /**
     * Deletes by siteId alone, so only the key of the passed entity matters. A null siteId binds
     * NULL, and in SQL `= NULL` matches no row, so nothing is deleted.
     */
    private final EntityDeleteOrUpdateAdapter __deleteAdapterOfCategories = new EntityDeleteOrUpdateAdapter() {
        @Override
        public String createQuery() {
            return "DELETE FROM `Categories` WHERE `siteId` = ?";
        }

        @Override
        public void bind(SQLiteStatement statement, Object entity) {
            bind(statement, (Categories) entity);
        }

        // Typed overload reached through the Object bind above after the cast; an entity of
        // another type fails there with ClassCastException.
        public void bind(SQLiteStatement statement, Categories categories) {
            if (categories.getSiteId() == null) {
                statement.bindNull(1);
            } else {
                statement.bindText(1, categories.getSiteId());
            }
        }
    };
    /**
     * Rewrites all four columns of the row whose siteId matches. OR ABORT makes a constraint
     * violation abort the statement and throw instead of skipping the row.
     */
    private final EntityDeleteOrUpdateAdapter __updateAdapterOfCategories = new EntityDeleteOrUpdateAdapter() {
        @Override
        public String createQuery() {
            return "UPDATE OR ABORT `Categories` SET `siteId` = ?,`book` = ?,`magazine` = ?,`syncTimestamp` = ? WHERE `siteId` = ?";
        }

        @Override
        public void bind(SQLiteStatement statement, Object entity) {
            bind(statement, (Categories) entity);
        }

        // Binds five parameters: the four new column values, then siteId again for the WHERE
        // clause. Because both come from the same getter, the key is never changed by this update.
        public void bind(SQLiteStatement statement, Categories categories) {
            if (categories.getSiteId() == null) {
                statement.bindNull(1);
            } else {
                statement.bindText(1, categories.getSiteId());
            }
            if (categories.getBook() == null) {
                statement.bindNull(2);
            } else {
                statement.bindText(2, categories.getBook());
            }
            if (categories.getMagazine() == null) {
                statement.bindNull(3);
            } else {
                statement.bindText(3, categories.getMagazine());
            }
            // syncTimestamp is a primitive and always bound as a long, never NULL.
            statement.bindLong(4, categories.getSyncTimestamp());
            // Parameter 5 is the WHERE key; as with delete, a null siteId matches no row.
            if (categories.getSiteId() == null) {
                statement.bindNull(5);
            } else {
                statement.bindText(5, categories.getSiteId());
            }
        }
    };
    private final RoomDatabase __db;

    public CategoriesDao_Impl(RoomDatabase database) {
        this.__db = database;
        // OR IGNORE means a row that would violate a uniqueness constraint is skipped without
        // error, so adding an existing entry leaves the stored row unchanged; use update to change
        // it.
        this.__insertAdapterOfCategories = new EntityInsertAdapter() {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `Categories` (`siteId`,`book`,`magazine`,`syncTimestamp`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SQLiteStatement statement, Object entity) {
                bind(statement, (Categories) entity);
            }

            public void bind(SQLiteStatement statement, Categories categories) {
                if (categories.getSiteId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, categories.getSiteId());
                }
                if (categories.getBook() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, categories.getBook());
                }
                if (categories.getMagazine() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, categories.getMagazine());
                }
                statement.bindLong(4, categories.getSyncTimestamp());
            }
        };
    }

    /**
     * These three run methods are reached through CategoriesSwitchCallable inside the write
     * transaction opened by performBlocking; each returns null because the callback must return an
     * Object.
     */
    public static Object runAdd(CategoriesDao_Impl impl, Categories categories, SQLiteConnection _connection) {
        impl.__insertAdapterOfCategories.insert(_connection, categories);
        return null;
    }

    public static Object runDelete(CategoriesDao_Impl impl, Categories categories, SQLiteConnection _connection) {
        impl.__deleteAdapterOfCategories.handle(_connection, categories);
        return null;
    }

    public static Object runUpdate(CategoriesDao_Impl impl, Categories categories, SQLiteConnection _connection) {
        impl.__updateAdapterOfCategories.handle(_connection, categories);
        return null;
    }

    /**
     * An empty list tells Room this DAO needs no type converters.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override // tw.zallevia.voler.database.categories.CategoriesDao
    public void add(final Categories c) {
        // getClass() is used only to throw NullPointerException on a null entity before any
        // database work starts.
        c.getClass();
        // Arguments false, true mean not read-only and wrapped in a transaction; code 1 selects
        // runAdd in CategoriesSwitchCallable.
        DBUtil.performBlocking(this.__db, false, true, new CategoriesSwitchCallable(this, c, 1));
    }

    @Override // tw.zallevia.voler.database.categories.CategoriesDao
    public void delete(final Categories c) {
        c.getClass();
        DBUtil.performBlocking(this.__db, false, true, new CategoriesSwitchCallable(this, c, 0));
    }

    @Override // tw.zallevia.voler.database.categories.CategoriesDao
    public void update(final Categories obj) {
        obj.getClass();
        DBUtil.performBlocking(this.__db, false, true, new CategoriesSwitchCallable(this, obj, 2));
    }

    @Override // tw.zallevia.voler.database.categories.CategoriesDao
    public Categories get(final String siteId) {
        // Arguments true, false mean read-only with no transaction; the cast returns null when
        // runGet finds no row.
        return (Categories) DBUtil.performBlocking(this.__db, true, false, new kotlin.jvm.functions.Function1() {
            @Override // kotlin.jvm.functions.Function1
            public final Object invoke(Object connection) {
                return CategoriesDao_Impl.runGet(siteId, (SQLiteConnection) connection);
            }
        });
    }

    @Override // tw.zallevia.voler.database.categories.CategoriesDao
    public List<Categories> getAll() {
        // The result is the ArrayList built by runGetAll; it is empty, never null, when the table
        // has no rows.
        return (List) DBUtil.performBlocking(this.__db, true, false, new kotlin.jvm.functions.Function1() {
            @Override // kotlin.jvm.functions.Function1
            public final Object invoke(Object connection) {
                return CategoriesDao_Impl.runGetAll((SQLiteConnection) connection);
            }
        });
    }

    @Override // tw.zallevia.voler.database.categories.CategoriesDao
    public void deleteAll() {
        // Runs as a write transaction like add; the callback's null result is discarded.
        DBUtil.performBlocking(this.__db, false, true, new kotlin.jvm.functions.Function1() {
            @Override // kotlin.jvm.functions.Function1
            public final Object invoke(Object connection) {
                return CategoriesDao_Impl.runDeleteAll((SQLiteConnection) connection);
            }
        });
    }

    /**
     * Returns the first matching row as a Categories, or null when none matches. A null str binds
     * NULL, which matches nothing, so the result is then null.
     */
    public static Categories runGet(String str, SQLiteConnection _connection) {
        String siteIdValue;
        String bookValue;
        SQLiteStatement _stmt = _connection.prepare("SELECT * FROM categories WHERE siteId = ?");
        try {
            if (str == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindText(1, str);
            }
            // Column positions are looked up by name because the query uses SELECT *; a missing
            // column throws here before any row is read.
            int _columnIndexOfSiteId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "siteId");
            int _columnIndexOfBook = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "book");
            int _columnIndexOfMagazine = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "magazine");
            int _columnIndexOfSyncTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "syncTimestamp");
            Categories _result = null;
            // A single step reads at most one row, so if several rows matched only the first would
            // be returned.
            if (_stmt.step()) {
                if (_stmt.isNull(_columnIndexOfSiteId)) {
                    siteIdValue = null;
                } else {
                    siteIdValue = _stmt.getText(_columnIndexOfSiteId);
                }
                if (_stmt.isNull(_columnIndexOfBook)) {
                    bookValue = null;
                } else {
                    bookValue = _stmt.getText(_columnIndexOfBook);
                }
                // magazine is read with the same null check as siteId and book, inline;
                // syncTimestamp is read as a long and cast to int for the constructor.
                _result = new Categories(siteIdValue, bookValue, _stmt.isNull(_columnIndexOfMagazine) ? null : _stmt.getText(_columnIndexOfMagazine), (int) _stmt.getLong(_columnIndexOfSyncTimestamp));
            }
            return _result;
        } finally {
            _stmt.close();
        }
    }

    /**
     * Same column mapping as runGet, but steps until no row is left, adding one Categories per row
     * in the order the query returns them.
     */
    public static List runGetAll(SQLiteConnection _connection) {
        String siteIdValue;
        String bookValue;
        SQLiteStatement _stmt = _connection.prepare("SELECT * FROM categories");
        try {
            int _columnIndexOfSiteId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "siteId");
            int _columnIndexOfBook = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "book");
            int _columnIndexOfMagazine = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "magazine");
            int _columnIndexOfSyncTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "syncTimestamp");
            ArrayList _result = new ArrayList();
            while (_stmt.step()) {
                if (_stmt.isNull(_columnIndexOfSiteId)) {
                    siteIdValue = null;
                } else {
                    siteIdValue = _stmt.getText(_columnIndexOfSiteId);
                }
                if (_stmt.isNull(_columnIndexOfBook)) {
                    bookValue = null;
                } else {
                    bookValue = _stmt.getText(_columnIndexOfBook);
                }
                _result.add(new Categories(siteIdValue, bookValue, _stmt.isNull(_columnIndexOfMagazine) ? null : _stmt.getText(_columnIndexOfMagazine), (int) _stmt.getLong(_columnIndexOfSyncTimestamp)));
            }
            return _result;
        } finally {
            _stmt.close();
        }
    }

    /**
     * One step executes the DELETE, which removes every row; the statement is then closed in
     * finally.
     */
    public static Object runDeleteAll(SQLiteConnection _connection) {
        SQLiteStatement _stmt = _connection.prepare("DELETE FROM categories");
        try {
            _stmt.step();
            return null;
        } finally {
            _stmt.close();
        }
    }
}
