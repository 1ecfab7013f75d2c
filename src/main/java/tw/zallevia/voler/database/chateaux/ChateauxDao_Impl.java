/*
 * Maps Chateaux objects to rows of the Chateaux table and back, running every public operation
 * through Room's DBUtil.performBlocking on one shared RoomDatabase. The constructor builds three
 * statement adapters that hold the insert, delete and update SQL and bind an object's fields to
 * numbered placeholders. Writes ask for a writable connection inside a transaction, and reads ask
 * for a read-only connection outside one. The run methods prepare a statement on the connection
 * passed in, bind it, step it and close it, rebuilding Chateaux from the seven columns looked up
 * by name. Several writes are handed over as ChateauxOperation objects whose kind code picks the
 * run method.
 */
package tw.zallevia.voler.database.chateaux;

import app.telsaren.TypeDispatcher;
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





public final class ChateauxDao_Impl implements ChateauxDao {
    /**
     * Shared database that every performBlocking call in this class runs against; the adapters
     * keep no connection of their own and are given one on each call.
     */
    private final RoomDatabase __db;
    /**
     * Built once in the constructor and reused by both runInsert and insertAll.
     */
    private final EntityInsertAdapter __insertAdapterOfChateaux;
    private final EntityDeleteOrUpdateAdapter __deleteAdapterOfChateaux;
    private final EntityDeleteOrUpdateAdapter __updateAdapterOfChateaux;

    public ChateauxDao_Impl(RoomDatabase database) {
        this.__db = database;
        this.__insertAdapterOfChateaux = new EntityInsertAdapter() {
            @Override
            public String createQuery() {
                // INSERT OR IGNORE makes SQLite skip, without an error, any row that would break a
                // uniqueness or primary-key constraint, so inserting an existing chateaux leaves
                // the stored row as it was.
                return "INSERT OR IGNORE INTO `Chateaux` (`id`,`release`,`order`,`name`,`region`,`profile`,`syncTimestamp`) VALUES (?,?,?,?,?,?,?)";
            }

            // Placeholders are numbered from 1 in the order of the column list. Nullable text
            // fields bind NULL when absent, while release, order and syncTimestamp are always
            // bound as integers.
            public void bind(SQLiteStatement db2sQLiteStatement, Chateaux chateaux) {
                if (chateaux.getId() == null) {
                    db2sQLiteStatement.bindNull(1);
                } else {
                    db2sQLiteStatement.bindText(1, chateaux.getId());
                }
                db2sQLiteStatement.bindLong(2, chateaux.getRelease());
                db2sQLiteStatement.bindLong(3, chateaux.getOrder());
                if (chateaux.getName() == null) {
                    db2sQLiteStatement.bindNull(4);
                } else {
                    db2sQLiteStatement.bindText(4, chateaux.getName());
                }
                if (chateaux.getRegion() == null) {
                    db2sQLiteStatement.bindNull(5);
                } else {
                    db2sQLiteStatement.bindText(5, chateaux.getRegion());
                }
                if (chateaux.getProfile() == null) {
                    db2sQLiteStatement.bindNull(6);
                } else {
                    db2sQLiteStatement.bindText(6, chateaux.getProfile());
                }
                db2sQLiteStatement.bindLong(7, chateaux.getSyncTimestamp());
            }

            @Override
            public void bind(SQLiteStatement db2sQLiteStatement, Object obj) {
                // Room calls this untyped overload, and the cast throws ClassCastException for
                // anything that is not a Chateaux.
                bind(db2sQLiteStatement, (Chateaux) obj);
            }
        };
        this.__deleteAdapterOfChateaux = new EntityDeleteOrUpdateAdapter() {
            @Override
            public String createQuery() {
                // Only the id is bound. A chateaux whose id is null matches nothing, because id =
                // NULL is never true in SQL.
                return "DELETE FROM `Chateaux` WHERE `id` = ?";
            }

            public void bind(SQLiteStatement db2sQLiteStatement, Chateaux chateaux) {
                if (chateaux.getId() == null) {
                    db2sQLiteStatement.bindNull(1);
                } else {
                    db2sQLiteStatement.bindText(1, chateaux.getId());
                }
            }

            @Override
            public void bind(SQLiteStatement db2sQLiteStatement, Object obj) {
                bind(db2sQLiteStatement, (Chateaux) obj);
            }
        };
        this.__updateAdapterOfChateaux = new EntityDeleteOrUpdateAdapter() {
            @Override
            public String createQuery() {
                // UPDATE OR ABORT makes a constraint violation stop this statement and surface as
                // an exception, instead of being skipped.
                return "UPDATE OR ABORT `Chateaux` SET `id` = ?,`release` = ?,`order` = ?,`name` = ?,`region` = ?,`profile` = ?,`syncTimestamp` = ? WHERE `id` = ?";
            }

            public void bind(SQLiteStatement db2sQLiteStatement, Chateaux chateaux) {
                if (chateaux.getId() == null) {
                    db2sQLiteStatement.bindNull(1);
                } else {
                    db2sQLiteStatement.bindText(1, chateaux.getId());
                }
                db2sQLiteStatement.bindLong(2, chateaux.getRelease());
                db2sQLiteStatement.bindLong(3, chateaux.getOrder());
                if (chateaux.getName() == null) {
                    db2sQLiteStatement.bindNull(4);
                } else {
                    db2sQLiteStatement.bindText(4, chateaux.getName());
                }
                if (chateaux.getRegion() == null) {
                    db2sQLiteStatement.bindNull(5);
                } else {
                    db2sQLiteStatement.bindText(5, chateaux.getRegion());
                }
                if (chateaux.getProfile() == null) {
                    db2sQLiteStatement.bindNull(6);
                } else {
                    db2sQLiteStatement.bindText(6, chateaux.getProfile());
                }
                db2sQLiteStatement.bindLong(7, chateaux.getSyncTimestamp());
                // Position 8 feeds the WHERE clause from the same getter as position 1. The row is
                // therefore found by its current id and its id is rewritten with the same value,
                // so this update cannot change an id. A null id updates no rows.
                if (chateaux.getId() == null) {
                    db2sQLiteStatement.bindNull(8);
                } else {
                    db2sQLiteStatement.bindText(8, chateaux.getId());
                }
            }

            @Override
            public void bind(SQLiteStatement db2sQLiteStatement, Object obj) {
                bind(db2sQLiteStatement, (Chateaux) obj);
            }
        };
    }

    /**
     * Returns an empty list because every column maps directly to text or an integer, so no type
     * converters are needed.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.EMPTY_LIST;
    }

    @Override 
    public void add(Chateaux chateaux) {
        // Acts as a null check: calling getClass on null throws NullPointerException before any
        // database work starts.
        chateaux.getClass();
        // The arguments false, true request a writable connection inside a transaction. Kind 2
        // falls to the default branch of ChateauxOperation, which calls runInsert.
        DBUtil.performBlocking(this.__db, false, true, new ChateauxOperation(this, chateaux, 2));
    }

    @Override
    public void insertAll(final List<Chateaux> chateaux) {
        chateaux.getClass();
        // The whole list is written in one transaction. With OR IGNORE, duplicates are skipped
        // while the other rows are still inserted.
        DBUtil.performBlocking(this.__db, false, true, _connection -> {
            __insertAdapterOfChateaux.insert((SQLiteConnection) _connection, chateaux);
            return null;
        });
    }

    @Override 
    public void delete(Chateaux chateaux) {
        chateaux.getClass();
        // Kind 1 makes ChateauxOperation call runDelete with the connection Room supplies.
        DBUtil.performBlocking(this.__db, false, true, new ChateauxOperation(this, chateaux, 1));
    }

    @Override 
    public void deleteAll() {
        // Runs as a write inside a transaction, like the other mutating methods.
        DBUtil.performBlocking(this.__db, false, true, new TypeDispatcher(14));
    }

    public static Object runDelete(ChateauxDao_Impl dao_Impl, Chateaux chateaux, SQLiteConnection _connection) {
        // handle binds the id through the delete adapter and runs the DELETE. An id that is absent
        // from the table deletes nothing and raises no error.
        dao_Impl.__deleteAdapterOfChateaux.handle(_connection, chateaux);
        return null;
    }

    public static Object runDeleteAll(SQLiteConnection _connection) {
        try {
            // This has no WHERE clause, so every row in the table is removed. The lowercase name
            // still reaches the Chateaux table because SQLite identifiers are case-insensitive.
            SQLiteStatement _stmt = _connection.prepare("DELETE FROM chateaux");
            try {
                _stmt.step();
                return null;
            } finally {
                _stmt.close();
            }
        } catch (Throwable th) {
            // Any throwable, checked or not, propagates to the caller unchanged.
            throw _rethrowUnchecked(th);
        }
    }

    @Override 
    public Chateaux get(String chateauxId) {
        // The arguments true, false ask for a read-only connection outside a transaction, which is
        // enough for a single SELECT.
        return (Chateaux) DBUtil.performBlocking(this.__db, true, false, _connection -> runGetById(chateauxId, (SQLiteConnection) _connection));
    }

    public static Chateaux runGetById(String id, SQLiteConnection _connection) {
        Chateaux _result;
        try {
            SQLiteStatement _stmt = _connection.prepare("SELECT * FROM chateaux WHERE id = ?");
            try {
                // A null id binds NULL, which matches no row, so the method then returns null.
                if (id == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, id);
                }
                // Columns are found by name rather than by position, and a missing column throws.
                // The mapping therefore does not depend on the column order that SELECT * returns.
                int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                int _columnIndexOfRelease = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "release");
                int _columnIndexOfOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "order");
                int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                int _columnIndexOfRegion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "region");
                int _columnIndexOfProfile = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "profile");
                int _columnIndexOfSyncTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "syncTimestamp");
                // Only the first row is read. If the query yields no row the result is null rather
                // than an exception.
                if (_stmt.step()) {
                    String _tmpId = _stmt.isNull(_columnIndexOfId) ? null : _stmt.getText(_columnIndexOfId);
                    // Integer columns come back as long and the cast keeps only the low 32 bits,
                    // so a stored 4294967297 reads back as 1.
                    int _tmpRelease = (int) _stmt.getLong(_columnIndexOfRelease);
                    int _tmpOrder = (int) _stmt.getLong(_columnIndexOfOrder);
                    String _tmpName = _stmt.isNull(_columnIndexOfName) ? null : _stmt.getText(_columnIndexOfName);
                    String _tmpRegion = _stmt.isNull(_columnIndexOfRegion) ? null : _stmt.getText(_columnIndexOfRegion);
                    String _tmpProfile = _stmt.isNull(_columnIndexOfProfile) ? null : _stmt.getText(_columnIndexOfProfile);
                    int _tmpSyncTimestamp = (int) _stmt.getLong(_columnIndexOfSyncTimestamp);
                    _result = new Chateaux(_tmpId, _tmpRelease, _tmpOrder, _tmpName, _tmpRegion, _tmpProfile, _tmpSyncTimestamp);
                } else {
                    _result = null;
                }
                // The statement is closed here on success and again in the catch block below,
                // which rethrows after closing.
                _stmt.close();
                return _result;
            } catch (Throwable th) {
                _stmt.close();
                throw th;
            }
        } catch (Throwable th2) {
            throw _rethrowUnchecked(th2);
        }
    }

    @Override 
    public List<Chateaux> getAll() {
        return (List) DBUtil.performBlocking(this.__db, true, false, new TypeDispatcher(12));
    }

    /**
     * Returns an empty list, never null, when the table has no rows.
     */
    public static List runGetAll(SQLiteConnection _connection) {
        List _result;
        try {
            // order is an SQL keyword, so the column needs backticks. Rows come back in ascending
            // order value.
            SQLiteStatement _stmt = _connection.prepare("SELECT * FROM chateaux ORDER BY `order`");
            try {
                int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                int _columnIndexOfRelease = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "release");
                int _columnIndexOfOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "order");
                int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                int _columnIndexOfRegion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "region");
                int _columnIndexOfProfile = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "profile");
                int _columnIndexOfSyncTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "syncTimestamp");
                // The list is created before stepping, so rows are appended in query order.
                _result = new ArrayList();
                while (_stmt.step()) {
                    String _tmpId = _stmt.isNull(_columnIndexOfId) ? null : _stmt.getText(_columnIndexOfId);
                    int _tmpRelease = (int) _stmt.getLong(_columnIndexOfRelease);
                    int _tmpOrder = (int) _stmt.getLong(_columnIndexOfOrder);
                    String _tmpName = _stmt.isNull(_columnIndexOfName) ? null : _stmt.getText(_columnIndexOfName);
                    String _tmpRegion = _stmt.isNull(_columnIndexOfRegion) ? null : _stmt.getText(_columnIndexOfRegion);
                    String _tmpProfile = _stmt.isNull(_columnIndexOfProfile) ? null : _stmt.getText(_columnIndexOfProfile);
                    int _tmpSyncTimestamp = (int) _stmt.getLong(_columnIndexOfSyncTimestamp);
                    _result.add(new Chateaux(_tmpId, _tmpRelease, _tmpOrder, _tmpName, _tmpRegion, _tmpProfile, _tmpSyncTimestamp));
                }
                return _result;
            } finally {
                _stmt.close();
            }
        } catch (Throwable th) {
            throw _rethrowUnchecked(th);
        }
    }

    @Override 
    public List<Chateaux> getRelease() {
        return (List) DBUtil.performBlocking(this.__db, true, false, new TypeDispatcher(13));
    }

    public static List runGetRelease(SQLiteConnection _connection) {
        List _result;
        try {
            // Only rows whose release equals 1 are returned; 0, any other number and NULL are left
            // out. The ordering is the same as in runGetAll.
            SQLiteStatement _stmt = _connection.prepare("SELECT * FROM chateaux WHERE `release` = 1 ORDER BY `order`");
            try {
                int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                int _columnIndexOfRelease = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "release");
                int _columnIndexOfOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "order");
                int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                int _columnIndexOfRegion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "region");
                int _columnIndexOfProfile = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "profile");
                int _columnIndexOfSyncTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "syncTimestamp");
                _result = new ArrayList();
                while (_stmt.step()) {
                    String _tmpId = _stmt.isNull(_columnIndexOfId) ? null : _stmt.getText(_columnIndexOfId);
                    int _tmpRelease = (int) _stmt.getLong(_columnIndexOfRelease);
                    int _tmpOrder = (int) _stmt.getLong(_columnIndexOfOrder);
                    String _tmpName = _stmt.isNull(_columnIndexOfName) ? null : _stmt.getText(_columnIndexOfName);
                    String _tmpRegion = _stmt.isNull(_columnIndexOfRegion) ? null : _stmt.getText(_columnIndexOfRegion);
                    String _tmpProfile = _stmt.isNull(_columnIndexOfProfile) ? null : _stmt.getText(_columnIndexOfProfile);
                    int _tmpSyncTimestamp = (int) _stmt.getLong(_columnIndexOfSyncTimestamp);
                    _result.add(new Chateaux(_tmpId, _tmpRelease, _tmpOrder, _tmpName, _tmpRegion, _tmpProfile, _tmpSyncTimestamp));
                }
                return _result;
            } finally {
                _stmt.close();
            }
        } catch (Throwable th) {
            throw _rethrowUnchecked(th);
        }
    }

    @Override 
    public void update(Chateaux chateaux) {
        chateaux.getClass();
        // Kind 0 makes ChateauxOperation call runUpdate, which goes through the UPDATE OR ABORT
        // adapter.
        DBUtil.performBlocking(this.__db, false, true, new ChateauxOperation(this, chateaux, 0));
    }

    /**
     * An instance method because it needs this DAO's insert adapter. ChateauxOperation calls it
     * with the connection Room supplied.
     */
    public Object runInsert(Chateaux chateaux, SQLiteConnection _connection) {
        this.__insertAdapterOfChateaux.insert(_connection, chateaux);
        return null;
    }

    public Object runUpdate(Chateaux chateaux, SQLiteConnection _connection) {
        // handle binds all eight placeholders, including the id twice, and runs the update.
        this.__updateAdapterOfChateaux.handle(_connection, chateaux);
        return null;
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException _rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
