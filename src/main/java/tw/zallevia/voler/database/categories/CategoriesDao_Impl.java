package tw.zallevia.voler.database.categories;

import app.util.ViewUtilsBase;

import androidx.room.H_2;
import androidx.room.d_2;
import androidx.room.e_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util4.AppUtilsKt;

import sqlite.SqlConnection;
import sqlite.SqlStatement;

/**
 * Each public method wraps a static run* helper in runInTransaction. Reads pass (true, false) and
 * writes pass (false, true).
 */
public final class CategoriesDao_Impl implements CategoriesDao {
    private final e_2 __insertAdapterOfCategories;
    /**
     * Keyed by siteId alone. A null siteId binds NULL, and since = NULL never matches in SQL, such
     * a row is never deleted.
     */
    private final d_2 __deleteAdapterOfCategories = new d_2() {
        @Override
        public String createQuery() {
            return "DELETE FROM `Categories` WHERE `siteId` = ?";
        }

        @Override
        public void bind(SqlStatement statement, Object entity) {
            bind(statement, (Categories) entity);
        }

        public void bind(SqlStatement statement, Categories categories) {
            if (categories.getSiteId() == null) {
                statement.bindNull(1);
            } else {
                statement.bindText(1, categories.getSiteId());
            }
        }
    };
    private final d_2 __updateAdapterOfCategories = new d_2() {
        @Override
        public String createQuery() {
            // If no row has this siteId, zero rows change and nothing is inserted. OR ABORT makes
            // a constraint conflict fail the statement.
            return "UPDATE OR ABORT `Categories` SET `siteId` = ?,`book` = ?,`magazine` = ?,`syncTimestamp` = ? WHERE `siteId` = ?";
        }

        @Override
        public void bind(SqlStatement statement, Object entity) {
            bind(statement, (Categories) entity);
        }

        public void bind(SqlStatement statement, Categories categories) {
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
            // Parameter 5 repeats siteId for the WHERE clause. Because it always equals parameter
            // 1, update can never change a row's key.
            if (categories.getSiteId() == null) {
                statement.bindNull(5);
            } else {
                statement.bindText(5, categories.getSiteId());
            }
        }
    };
    private final H_2 __db;

    public CategoriesDao_Impl(H_2 database) {
        this.__db = database;
        this.__insertAdapterOfCategories = new e_2() {
            @Override
            public String createQuery() {
                // OR IGNORE skips a row that would break a constraint without raising an error, so
                // add never overwrites an existing row. Use update for that.
                return "INSERT OR IGNORE INTO `Categories` (`siteId`,`book`,`magazine`,`syncTimestamp`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SqlStatement statement, Object entity) {
                bind(statement, (Categories) entity);
            }

            public void bind(SqlStatement statement, Categories categories) {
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

    public static Object runAdd(CategoriesDao_Impl impl, Categories categories, SqlConnection _connection) {
        impl.__insertAdapterOfCategories.insert(_connection, categories);
        return null;
    }

    public static Object runDelete(CategoriesDao_Impl impl, Categories categories, SqlConnection _connection) {
        impl.__deleteAdapterOfCategories.handle(_connection, categories);
        return null;
    }

    public static Object runUpdate(CategoriesDao_Impl impl, Categories categories, SqlConnection _connection) {
        impl.__updateAdapterOfCategories.handle(_connection, categories);
        return null;
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override // tw.zallevia.voler.database.categories.CategoriesDao
    public void add(final Categories c) {
        // getClass() throws NullPointerException for a null argument before any transaction
        // starts.
        c.getClass();
        // 1 selects add in CategoriesSwitchCallable; delete passes 0 and update passes 2.
        AppUtilsKt.runInTransaction(this.__db, false, true, new CategoriesSwitchCallable(this, c, 1));
    }

    @Override // tw.zallevia.voler.database.categories.CategoriesDao
    public void delete(final Categories c) {
        c.getClass();
        AppUtilsKt.runInTransaction(this.__db, false, true, new CategoriesSwitchCallable(this, c, 0));
    }

    @Override // tw.zallevia.voler.database.categories.CategoriesDao
    public void update(final Categories obj) {
        obj.getClass();
        AppUtilsKt.runInTransaction(this.__db, false, true, new CategoriesSwitchCallable(this, obj, 2));
    }

    @Override // tw.zallevia.voler.database.categories.CategoriesDao
    public Categories get(final String siteId) {
        // Returns null when no row matches siteId.
        return (Categories) AppUtilsKt.runInTransaction(this.__db, true, false, new app.function.UnaryFunction() {
            @Override // app.function.UnaryFunction
            public final Object invoke(Object connection) {
                return CategoriesDao_Impl.runGet(siteId, (SqlConnection) connection);
            }
        });
    }

    @Override // tw.zallevia.voler.database.categories.CategoriesDao
    public List<Categories> getAll() {
        return (List) AppUtilsKt.runInTransaction(this.__db, true, false, new app.function.UnaryFunction() {
            @Override // app.function.UnaryFunction
            public final Object invoke(Object connection) {
                return CategoriesDao_Impl.runGetAll((SqlConnection) connection);
            }
        });
    }

    @Override // tw.zallevia.voler.database.categories.CategoriesDao
    public void deleteAll() {
        AppUtilsKt.runInTransaction(this.__db, false, true, new app.function.UnaryFunction() {
            @Override // app.function.UnaryFunction
            public final Object invoke(Object connection) {
                return CategoriesDao_Impl.runDeleteAll((SqlConnection) connection);
            }
        });
    }

    public static Categories runGet(String str, SqlConnection _connection) {
        String siteIdValue;
        String bookValue;
        // The lowercase table name still resolves because SQLite table names are case-insensitive.
        SqlStatement _stmt = _connection.prepare("SELECT * FROM categories WHERE siteId = ?");
        try {
            // With a null siteId, siteId = NULL matches nothing, so the result is null.
            if (str == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindText(1, str);
            }
            // Columns are looked up by name because SELECT * fixes no order. A missing column
            // throws here, before any row is read.
            int _columnIndexOfSiteId = ViewUtilsBase.getColumnIndexOrThrow(_stmt, "siteId");
            int _columnIndexOfBook = ViewUtilsBase.getColumnIndexOrThrow(_stmt, "book");
            int _columnIndexOfMagazine = ViewUtilsBase.getColumnIndexOrThrow(_stmt, "magazine");
            int _columnIndexOfSyncTimestamp = ViewUtilsBase.getColumnIndexOrThrow(_stmt, "syncTimestamp");
            Categories _result = null;
            // Only the first matching row is read; any further rows are ignored.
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
                // syncTimestamp passes through an (int) cast, so only values within int range come
                // back unchanged. For example, 2147483648 reads back as -2147483648.
                _result = new Categories(siteIdValue, bookValue, _stmt.isNull(_columnIndexOfMagazine) ? null : _stmt.getText(_columnIndexOfMagazine), (int) _stmt.getLong(_columnIndexOfSyncTimestamp));
            }
            return _result;
        } finally {
            _stmt.close();
        }
    }

    public static List runGetAll(SqlConnection _connection) {
        String siteIdValue;
        String bookValue;
        SqlStatement _stmt = _connection.prepare("SELECT * FROM categories");
        try {
            int _columnIndexOfSiteId = ViewUtilsBase.getColumnIndexOrThrow(_stmt, "siteId");
            int _columnIndexOfBook = ViewUtilsBase.getColumnIndexOrThrow(_stmt, "book");
            int _columnIndexOfMagazine = ViewUtilsBase.getColumnIndexOrThrow(_stmt, "magazine");
            int _columnIndexOfSyncTimestamp = ViewUtilsBase.getColumnIndexOrThrow(_stmt, "syncTimestamp");
            // An empty table yields an empty list, never null.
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

    public static Object runDeleteAll(SqlConnection _connection) {
        SqlStatement _stmt = _connection.prepare("DELETE FROM categories");
        try {
            // A single step runs the DELETE, which returns no rows.
            _stmt.step();
            return null;
        } finally {
            _stmt.close();
        }
    }
}
