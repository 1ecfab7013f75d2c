/*
 * Maps Footprints objects to rows of the Footprints table and back, with each row keyed by the
 * pair accountId and bookId, using Room's DBUtil.performBlocking on a shared RoomDatabase. The
 * constructor builds insert and update adapters that bind an object's six fields to numbered
 * placeholders. Writes run in a transaction, and reads run read-only outside one. The static run
 * methods prepare a statement on the connection passed in, bind parameters, step it and close it.
 * Each returns rows rebuilt as Footprints, a single column of values, or the number of rows a bulk
 * UPDATE or DELETE changed.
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



import java.util.ArrayList;
import java.util.Collections;
import java.util.List;





public final class FootprintsDao_Impl implements FootprintsDao {
    /**
     * Shared database for every performBlocking call; the adapters are given a connection on each
     * use.
     */
    private final RoomDatabase __db;
    private final EntityInsertAdapter __insertAdapterOfFootprints;
    private final EntityDeleteOrUpdateAdapter __updateAdapterOfFootprints;

    public FootprintsDao_Impl(RoomDatabase database) {
        this.__db = database;
        this.__insertAdapterOfFootprints = new EntityInsertAdapter() {
            @Override
            public String createQuery() {
                // INSERT OR IGNORE skips, silently, any row that would break a uniqueness or
                // primary-key constraint, so inserting an existing key leaves the stored row
                // untouched.
                return "INSERT OR IGNORE INTO `Footprints` (`accountId`,`bookId`,`pageIndex`,`progress`,`readMinutes`,`lastUpdate`) VALUES (?,?,?,?,?,?)";
            }

            // Progress is a nullable Float: it binds NULL when absent, and otherwise its value is
            // widened to double for bindDouble, so 0.25f binds as 0.25. readMinutes and lastUpdate
            // are always bound as integers.
            public void bind(SQLiteStatement db2sQLiteStatement, Footprints footprints) {
                if (footprints.getAccountId() == null) {
                    db2sQLiteStatement.bindNull(1);
                } else {
                    db2sQLiteStatement.bindText(1, footprints.getAccountId());
                }
                if (footprints.getBookId() == null) {
                    db2sQLiteStatement.bindNull(2);
                } else {
                    db2sQLiteStatement.bindText(2, footprints.getBookId());
                }
                if (footprints.getPageIndex() == null) {
                    db2sQLiteStatement.bindNull(3);
                } else {
                    db2sQLiteStatement.bindText(3, footprints.getPageIndex());
                }
                if (footprints.getProgress() == null) {
                    db2sQLiteStatement.bindNull(4);
                } else {
                    db2sQLiteStatement.bindDouble(4, footprints.getProgress().floatValue());
                }
                db2sQLiteStatement.bindLong(5, footprints.getReadMinutes());
                db2sQLiteStatement.bindLong(6, footprints.getLastUpdate());
            }

            @Override
            public void bind(SQLiteStatement db2sQLiteStatement, Object obj) {
                // Room calls this untyped overload, and the cast throws ClassCastException for
                // anything other than a Footprints.
                bind(db2sQLiteStatement, (Footprints) obj);
            }
        };
        this.__updateAdapterOfFootprints = new EntityDeleteOrUpdateAdapter() {
            @Override
            public String createQuery() {
                // UPDATE OR ABORT turns a constraint violation into an exception that stops the
                // statement.
                return "UPDATE OR ABORT `Footprints` SET `accountId` = ?,`bookId` = ?,`pageIndex` = ?,`progress` = ?,`readMinutes` = ?,`lastUpdate` = ? WHERE `accountId` = ? AND `bookId` = ?";
            }

            public void bind(SQLiteStatement db2sQLiteStatement, Footprints footprints) {
                if (footprints.getAccountId() == null) {
                    db2sQLiteStatement.bindNull(1);
                } else {
                    db2sQLiteStatement.bindText(1, footprints.getAccountId());
                }
                if (footprints.getBookId() == null) {
                    db2sQLiteStatement.bindNull(2);
                } else {
                    db2sQLiteStatement.bindText(2, footprints.getBookId());
                }
                if (footprints.getPageIndex() == null) {
                    db2sQLiteStatement.bindNull(3);
                } else {
                    db2sQLiteStatement.bindText(3, footprints.getPageIndex());
                }
                if (footprints.getProgress() == null) {
                    db2sQLiteStatement.bindNull(4);
                } else {
                    db2sQLiteStatement.bindDouble(4, footprints.getProgress().floatValue());
                }
                db2sQLiteStatement.bindLong(5, footprints.getReadMinutes());
                db2sQLiteStatement.bindLong(6, footprints.getLastUpdate());
                // Positions 7 and 8 fill the WHERE clause from the same getters as positions 1 and
                // 2. The key is matched as stored and rewritten unchanged, so this update cannot
                // move a row to a new key. If either key part is null, no row matches.
                if (footprints.getAccountId() == null) {
                    db2sQLiteStatement.bindNull(7);
                } else {
                    db2sQLiteStatement.bindText(7, footprints.getAccountId());
                }
                if (footprints.getBookId() == null) {
                    db2sQLiteStatement.bindNull(8);
                } else {
                    db2sQLiteStatement.bindText(8, footprints.getBookId());
                }
            }

            @Override
            public void bind(SQLiteStatement db2sQLiteStatement, Object obj) {
                bind(db2sQLiteStatement, (Footprints) obj);
            }
        };
    }

    /**
     * No type converters are needed, since every column maps directly to text, a float or an
     * integer.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.EMPTY_LIST;
    }

    @Override 
    public void add(Footprints footprints) {
        // Calling getClass throws NullPointerException on a null argument before any database work
        // starts.
        footprints.getClass();
        // The arguments false, true request a writable connection inside a transaction.
        DBUtil.performBlocking(this.__db, false, true, new FootprintsDaoAction(this, footprints, 0));
    }

    @Override 
    public int clampFutureTimestamps(int nowTs, int cutoff) {
        // Runs as a write inside a transaction and unboxes the count of changed rows that the
        // block returns.
        return ((Integer) DBUtil.performBlocking(this.__db, false, true, new tw.zallevia.voler.database.bookmarks.TimestampClampAction(cutoff, nowTs, 1))).intValue();
    }

    /**
     * Sets lastUpdate to nowTs on every row whose lastUpdate is strictly greater than cutoff. With
     * cutoff 1000 and nowTs 900, rows at 1001 and 5000 become 900, while the row at 1000 stays. A
     * NULL lastUpdate never compares as greater, so it is left alone.
     */
    public static Integer runClampFutureTimestamps(int nowTs, int cutoff, SQLiteConnection _connection) {
        try {
            SQLiteStatement _stmt = _connection.prepare("UPDATE footprints SET lastUpdate = ? WHERE lastUpdate > ?");
            try {
                _stmt.bindLong(1, nowTs);
                _stmt.bindLong(2, cutoff);
                _stmt.step();
                // getTotalChangedRows reports how many rows the statement just stepped changed.
                // That count is the result, and it is 0 when no row exceeded the cutoff.
                return Integer.valueOf(SQLiteConnectionUtil.getTotalChangedRows(_connection));
            } finally {
                _stmt.close();
            }
        } catch (Throwable th) {
            throw _rethrowUnchecked(th);
        }
    }

    @Override 
    public int deleteByAccount(String accountId) {
        // A write inside a transaction; the result is the number of rows deleted.
        return ((Integer) DBUtil.performBlocking(this.__db, false, true, _connection -> runDeleteByAccount(accountId, (SQLiteConnection) _connection))).intValue();
    }

    public static Integer runDeleteByAccount(String accountId, SQLiteConnection _connection) {
        try {
            SQLiteStatement _stmt = _connection.prepare("DELETE FROM footprints WHERE accountId = ?");
            try {
                // A null accountId binds NULL, which matches no row, so nothing is deleted and the
                // count is 0.
                if (accountId == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, accountId);
                }
                _stmt.step();
                return Integer.valueOf(SQLiteConnectionUtil.getTotalChangedRows(_connection));
            } finally {
                _stmt.close();
            }
        } catch (Throwable th) {
            throw _rethrowUnchecked(th);
        }
    }

    @Override 
    public List<Footprints> getActivityBooks(String accountId, int since) {
        // Runs read-only outside a transaction.
        return (List) DBUtil.performBlocking(this.__db, true, false, new FootprintsKeyedTask(accountId, since, 0));
    }

    public static List runGetActivityBooks(String accountId, int since, SQLiteConnection _connection) {
        List _result;
        try {
            // since is exclusive: with since 100, a row at 100 is skipped and a row at 101 is
            // included. Results run oldest update first.
            SQLiteStatement _stmt = _connection.prepare("SELECT * FROM footprints WHERE accountId = ? AND lastUpdate > ? ORDER BY lastUpdate");
            try {
                if (accountId == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, accountId);
                }
                _stmt.bindLong(2, since);
                // Columns are looked up by name, and a missing one throws, so the mapping does not
                // depend on the column order of SELECT *.
                int _columnIndexOfAccountId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "accountId");
                int _columnIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
                int _columnIndexOfPageIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pageIndex");
                int _columnIndexOfProgress = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "progress");
                int _columnIndexOfReadMinutes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "readMinutes");
                int _columnIndexOfLastUpdate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdate");
                _result = new ArrayList();
                while (_stmt.step()) {
                    String _tmpAccountId = _stmt.isNull(_columnIndexOfAccountId) ? null : _stmt.getText(_columnIndexOfAccountId);
                    String _tmpBookId = _stmt.isNull(_columnIndexOfBookId) ? null : _stmt.getText(_columnIndexOfBookId);
                    String _tmpPageIndex = _stmt.isNull(_columnIndexOfPageIndex) ? null : _stmt.getText(_columnIndexOfPageIndex);
                    // A NULL progress stays null; otherwise the stored double is narrowed back to
                    // float, matching the way it was bound.
                    Float _tmpProgress = _stmt.isNull(_columnIndexOfProgress) ? null : Float.valueOf((float) _stmt.getDouble(_columnIndexOfProgress));
                    int _tmpReadMinutes = (int) _stmt.getLong(_columnIndexOfReadMinutes);
                    // The long values are narrowed to int, so only their low 32 bits survive.
                    int _tmpLastUpdate = (int) _stmt.getLong(_columnIndexOfLastUpdate);
                    _result.add(new Footprints(_tmpAccountId, _tmpBookId, _tmpPageIndex, _tmpProgress, _tmpReadMinutes, _tmpLastUpdate));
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
    public Footprints getById(String accountId, String bookId) {
        // Runs read-only outside a transaction.
        return (Footprints) DBUtil.performBlocking(this.__db, true, false, new tw.zallevia.voler.database.binding.DaoTransactionAction(accountId, bookId, 4));
    }

    public static Footprints runGetById(String accountId, String bookId, SQLiteConnection _connection) {
        Footprints _result;
        try {
            SQLiteStatement _stmt = _connection.prepare("SELECT * FROM footprints WHERE accountId = ? AND bookId = ?");
            try {
                if (accountId == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, accountId);
                }
                // Both key parts are bound separately, and a null in either one matches no row.
                if (bookId == null) {
                    _stmt.bindNull(2);
                } else {
                    _stmt.bindText(2, bookId);
                }
                int _columnIndexOfAccountId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "accountId");
                int _columnIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
                int _columnIndexOfPageIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pageIndex");
                int _columnIndexOfProgress = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "progress");
                int _columnIndexOfReadMinutes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "readMinutes");
                int _columnIndexOfLastUpdate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdate");
                // At most one row is read. When no row matches, the result is null rather than an
                // exception.
                if (_stmt.step()) {
                    String _tmpAccountId = _stmt.isNull(_columnIndexOfAccountId) ? null : _stmt.getText(_columnIndexOfAccountId);
                    String _tmpBookId = _stmt.isNull(_columnIndexOfBookId) ? null : _stmt.getText(_columnIndexOfBookId);
                    String _tmpPageIndex = _stmt.isNull(_columnIndexOfPageIndex) ? null : _stmt.getText(_columnIndexOfPageIndex);
                    Float _tmpProgress = _stmt.isNull(_columnIndexOfProgress) ? null : Float.valueOf((float) _stmt.getDouble(_columnIndexOfProgress));
                    int _tmpReadMinutes = (int) _stmt.getLong(_columnIndexOfReadMinutes);
                    int _tmpLastUpdate = (int) _stmt.getLong(_columnIndexOfLastUpdate);
                    _result = new Footprints(_tmpAccountId, _tmpBookId, _tmpPageIndex, _tmpProgress, _tmpReadMinutes, _tmpLastUpdate);
                } else {
                    _result = null;
                }
                // The statement is closed here on success and again in the catch block, which
                // rethrows after closing.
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
    public List<Integer> getLastUpdates(String accountId) {
        // Runs read-only outside a transaction.
        return (List) DBUtil.performBlocking(this.__db, true, false, _connection -> runGetLastUpdates(accountId, (SQLiteConnection) _connection));
    }

    public static List runGetLastUpdates(String accountId, SQLiteConnection _connection) {
        List _result;
        try {
            // Only one column is selected, so it is read at index 0. There is no ORDER BY, so the
            // query does not define the order of the values.
            SQLiteStatement _stmt = _connection.prepare("SELECT lastUpdate FROM footprints WHERE accountId = ?");
            try {
                if (accountId == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, accountId);
                }
                _result = new ArrayList();
                while (_stmt.step()) {
                    // A NULL lastUpdate becomes a null element, so the returned list may contain
                    // nulls.
                    Integer valueOf = _stmt.isNull(0) ? null : Integer.valueOf((int) _stmt.getLong(0));
                    _result.add(valueOf);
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
    public List<Footprints> getRecentBooks(String accountId) {
        // Runs read-only outside a transaction.
        return (List) DBUtil.performBlocking(this.__db, true, false, _connection -> runGetRecentBooks(accountId, (SQLiteConnection) _connection));
    }

    public static List runGetRecentBooks(String accountId, SQLiteConnection _connection) {
        List _result;
        try {
            // A NULL progress fails both comparisons and is excluded. So are progress values of 1
            // or above and negative values: 0.0 and 0.5 are included, while 1.0 and -0.1 are not.
            // The most recently updated rows come first.
            SQLiteStatement _stmt = _connection.prepare("SELECT * FROM footprints WHERE accountId = ? AND progress >= 0 AND progress < 1 ORDER BY lastUpdate DESC");
            try {
                if (accountId == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, accountId);
                }
                int _columnIndexOfAccountId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "accountId");
                int _columnIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
                int _columnIndexOfPageIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pageIndex");
                int _columnIndexOfProgress = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "progress");
                int _columnIndexOfReadMinutes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "readMinutes");
                int _columnIndexOfLastUpdate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdate");
                _result = new ArrayList();
                // Each matching row is appended in the DESC order of the query.
                while (_stmt.step()) {
                    String _tmpAccountId = _stmt.isNull(_columnIndexOfAccountId) ? null : _stmt.getText(_columnIndexOfAccountId);
                    String _tmpBookId = _stmt.isNull(_columnIndexOfBookId) ? null : _stmt.getText(_columnIndexOfBookId);
                    String _tmpPageIndex = _stmt.isNull(_columnIndexOfPageIndex) ? null : _stmt.getText(_columnIndexOfPageIndex);
                    Float _tmpProgress = _stmt.isNull(_columnIndexOfProgress) ? null : Float.valueOf((float) _stmt.getDouble(_columnIndexOfProgress));
                    int _tmpReadMinutes = (int) _stmt.getLong(_columnIndexOfReadMinutes);
                    int _tmpLastUpdate = (int) _stmt.getLong(_columnIndexOfLastUpdate);
                    _result.add(new Footprints(_tmpAccountId, _tmpBookId, _tmpPageIndex, _tmpProgress, _tmpReadMinutes, _tmpLastUpdate));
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
    public void update(Footprints footprints) {
        footprints.getClass();
        // A write inside a transaction, handed over as a FootprintsDaoAction with kind code 1.
        DBUtil.performBlocking(this.__db, false, true, new FootprintsDaoAction(this, footprints, 1));
    }

    /**
     * An instance method because it needs this DAO's insert adapter. It takes the connection Room
     * supplied to the action.
     */
    public Object runInsert(Footprints footprints, SQLiteConnection _connection) {
        this.__insertAdapterOfFootprints.insert(_connection, footprints);
        return null;
    }

    public Object runUpdate(Footprints footprints, SQLiteConnection _connection) {
        // handle binds all eight placeholders, with the key parts bound twice, and runs the
        // update.
        this.__updateAdapterOfFootprints.handle(_connection, footprints);
        return null;
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException _rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
