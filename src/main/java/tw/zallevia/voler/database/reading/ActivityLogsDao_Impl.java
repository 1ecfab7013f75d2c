/*
 * Implements ActivityLogsDao over Room: each public method hands a block to
 * DBUtil.performBlocking, which runs it on a database connection. Writes run as read-write
 * transactions; reads run read-only without a transaction. Inserts and updates go through two
 * adapters built once in the constructor, each pairing SQL text with a bind routine; the other
 * statements are prepared, bound, stepped and closed inline. Static helpers expose the private
 * bodies to ActivityLogsTask and the lambdas here. Each helper returns what its statement
 * produced, or null for inserts and updates.
 */
package tw.zallevia.voler.database.reading;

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


import tw.zallevia.voler.database.activityLogs.ActivityLogs;

public final class ActivityLogsDao_Impl implements ActivityLogsDao {
    /**
     * The database that every public method runs its work against through performBlocking.
     */
    private final RoomDatabase __db;
    /**
     * Built once. INSERT OR IGNORE drops a row that would break a constraint, so a duplicate is
     * not reported to the caller of add.
     */
    private final EntityInsertAdapter<ActivityLogs> __insertAdapterOfActivityLogs;
    private final EntityDeleteOrUpdateAdapter<ActivityLogs> __updateAdapterOfActivityLogs;

    public ActivityLogsDao_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertAdapterOfActivityLogs = new EntityInsertAdapter<ActivityLogs>() { // from class: tw.zallevia.voler.database.reading.ActivityLogsDao_Impl.1
            @Override // androidx.room.EntityInsertAdapter
            public String createQuery() {
                return "INSERT OR IGNORE INTO `ActivityLogs` (`accountId`,`bookId`,`timestamp`,`type`,`key`,`payload`) VALUES (?,?,?,?,?,?)";
            }

            @Override // androidx.room.EntityInsertAdapter
            public void bind(SQLiteStatement statement, ActivityLogs value) {
                if (value.getAccountId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, value.getAccountId());
                }
                if (value.getBookId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, value.getBookId());
                }
                statement.bindLong(3, value.getTimestamp());
                statement.bindLong(4, value.getType());
                if (value.getKey() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindText(5, value.getKey());
                }
                if (value.getPayload() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindText(6, value.getPayload());
                }
            }
        };
        this.__updateAdapterOfActivityLogs = new EntityDeleteOrUpdateAdapter<ActivityLogs>() { // from class: tw.zallevia.voler.database.reading.ActivityLogsDao_Impl.2
            @Override // androidx.room.EntityDeleteOrUpdateAdapter
            public String createQuery() {
                // SET covers all six columns and WHERE covers the five besides payload, so the
                // bind must supply eleven values. A NULL compared with = matches nothing, so an
                // entity whose accountId, bookId or key is null updates no row. OR ABORT rolls
                // back the statement on a constraint clash.
                return "UPDATE OR ABORT `ActivityLogs` SET `accountId` = ?,`bookId` = ?,`timestamp` = ?,`type` = ?,`key` = ?,`payload` = ? WHERE `accountId` = ? AND `bookId` = ? AND `timestamp` = ? AND `type` = ? AND `key` = ?";
            }

            @Override // androidx.room.EntityDeleteOrUpdateAdapter
            public void bind(SQLiteStatement statement, ActivityLogs value) {
                if (value.getAccountId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, value.getAccountId());
                }
                if (value.getBookId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, value.getBookId());
                }
                statement.bindLong(3, value.getTimestamp());
                statement.bindLong(4, value.getType());
                if (value.getKey() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindText(5, value.getKey());
                }
                if (value.getPayload() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindText(6, value.getPayload());
                }
                // Positions 7 to 11 repeat the key columns from the same entity, so only payload
                // can differ. For example, entity (a, b, 100, 2, k, p2) binds a, b, 100, 2, k, p2,
                // a, b, 100, 2, k and rewrites the payload of row (a, b, 100, 2, k).
                if (value.getAccountId() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindText(7, value.getAccountId());
                }
                if (value.getBookId() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindText(8, value.getBookId());
                }
                statement.bindLong(9, value.getTimestamp());
                statement.bindLong(10, value.getType());
                if (value.getKey() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindText(11, value.getKey());
                }
            }
        };
    }

    /**
     * Static entry used by ActivityLogsTask in mode 0. It runs inside the write transaction that
     * update opens.
     */
    public static Object updateInTransaction(ActivityLogsDao_Impl activityLogsDao_Impl, ActivityLogs activityLogs, SQLiteConnection connection) {
        return activityLogsDao_Impl.updateLogs(activityLogs, connection);
    }

    /**
     * Static entry used by ActivityLogsTask for any non-zero mode, which is the mode add passes.
     */
    public static Object addInTransaction(ActivityLogsDao_Impl activityLogsDao_Impl, ActivityLogs activityLogs, SQLiteConnection connection) {
        return activityLogsDao_Impl.insertLogs(activityLogs, connection);
    }

    public static List runGetTimestamps(String str, SQLiteConnection connection) {
        return getTimestampsInTransaction(str, connection);
    }

    public static List runGetAllByAccount(String str, SQLiteConnection connection) {
        return getAllByAccountInTransaction(str, connection);
    }

    /**
     * Deletes the account's rows and returns the changed-row count, read from the connection right
     * after step. A null accountId binds NULL, which equals nothing, so the result is 0. The
     * statement is closed in finally even when step throws.
     */
    private static Integer deleteByAccountInTransaction(String str, SQLiteConnection connection) {
        SQLiteStatement compileStatement = connection.prepare("DELETE FROM activitylogs WHERE accountId = ?");
        try {
            if (str == null) {
                compileStatement.bindNull(1);
            } else {
                compileStatement.bindText(1, str);
            }
            compileStatement.step();
            return Integer.valueOf(SQLiteConnectionUtil.getTotalChangedRows(connection));
        } finally {
            compileStatement.close();
        }
    }

    /**
     * Public static bridge that the deleteByAccount lambda calls.
     */
    public static Integer runDeleteByAccount(String str, SQLiteConnection connection) {
        return deleteByAccountInTransaction(str, connection);
    }

    /**
     * Returns the account's rows in ascending timestamp order. The list is empty when nothing
     * matches or accountId is null.
     */
    private static List<ActivityLogs> getAllByAccountInTransaction(String str, SQLiteConnection connection) {
        SQLiteStatement compileStatement = connection.prepare("SELECT * FROM activitylogs WHERE accountId = ? ORDER BY timestamp");
        try {
            if (str == null) {
                compileStatement.bindNull(1);
            } else {
                compileStatement.bindText(1, str);
            }
            // Column positions are resolved by name once, before the loop. A missing column throws
            // here instead of producing rows with misplaced values.
            int columnIndexOrThrow = SQLiteStatementUtil.getColumnIndexOrThrow(compileStatement, "accountId");
            int columnIndexOrThrow2 = SQLiteStatementUtil.getColumnIndexOrThrow(compileStatement, "bookId");
            int columnIndexOrThrow3 = SQLiteStatementUtil.getColumnIndexOrThrow(compileStatement, "timestamp");
            int columnIndexOrThrow4 = SQLiteStatementUtil.getColumnIndexOrThrow(compileStatement, "type");
            int columnIndexOrThrow5 = SQLiteStatementUtil.getColumnIndexOrThrow(compileStatement, "key");
            int columnIndexOrThrow6 = SQLiteStatementUtil.getColumnIndexOrThrow(compileStatement, "payload");
            ArrayList arrayList = new ArrayList();
            while (compileStatement.step()) {
                String string = compileStatement.isNull(columnIndexOrThrow) ? null : compileStatement.getText(columnIndexOrThrow);
                // Nullable text columns map to null. type is narrowed from long to int, keeping
                // only the low 32 bits, so a stored 4294967298 reads as 2.
                arrayList.add(new ActivityLogs(string, compileStatement.isNull(columnIndexOrThrow2) ? null : compileStatement.getText(columnIndexOrThrow2), compileStatement.getLong(columnIndexOrThrow3), (int) compileStatement.getLong(columnIndexOrThrow4), compileStatement.isNull(columnIndexOrThrow5) ? null : compileStatement.getText(columnIndexOrThrow5), compileStatement.isNull(columnIndexOrThrow6) ? null : compileStatement.getText(columnIndexOrThrow6)));
            }
            return arrayList;
        } finally {
            compileStatement.close();
        }
    }

    private static List<Long> getTimestampsInTransaction(String str, SQLiteConnection connection) {
        // Distinct timestamps come back newest first.
        SQLiteStatement compileStatement = connection.prepare("SELECT DISTINCT timestamp FROM activitylogs WHERE accountId = ? ORDER BY timestamp DESC");
        try {
            if (str == null) {
                compileStatement.bindNull(1);
            } else {
                compileStatement.bindText(1, str);
            }
            ArrayList arrayList = new ArrayList();
            while (compileStatement.step()) {
                // A NULL timestamp becomes a null entry; any other value is boxed as a Long.
                arrayList.add(compileStatement.isNull(0) ? null : Long.valueOf(compileStatement.getLong(0)));
            }
            return arrayList;
        } finally {
            compileStatement.close();
        }
    }

    /**
     * Returns null so the method can stand as the Object result of the write block; add discards
     * it.
     */
    private Object insertLogs(ActivityLogs activityLogs, SQLiteConnection connection) {
        this.__insertAdapterOfActivityLogs.insert(connection, activityLogs);
        return null;
    }

    /**
     * The value handle returns is dropped and null is returned, so update cannot tell its caller
     * whether any row matched.
     */
    private Object updateLogs(ActivityLogs activityLogs, SQLiteConnection connection) {
        this.__updateAdapterOfActivityLogs.handle(connection, activityLogs);
        return null;
    }

    @Override // tw.zallevia.voler.database.reading.ActivityLogsDao
    public void add(ActivityLogs logs) {
        // getClass throws NullPointerException for a null argument before performBlocking is
        // reached.
        logs.getClass();
        // Mode 1 sends ActivityLogsTask to its default branch, addInTransaction. The block runs
        // writable inside a transaction.
        DBUtil.performBlocking(this.__db, false, true, new ActivityLogsTask(this, logs, 1));
    }

    @Override // tw.zallevia.voler.database.reading.ActivityLogsDao
    public int deleteByAccount(String accountId) {
        // The helper either returns Integer.valueOf or throws, so the unboxing here never meets
        // null.
        return ((Integer) DBUtil.performBlocking(this.__db, false, true, _connection -> runDeleteByAccount(accountId, (SQLiteConnection) _connection))).intValue();
    }

    @Override // tw.zallevia.voler.database.reading.ActivityLogsDao
    public List<ActivityLogs> getAllByAccount(String accountId) {
        // Read-only and outside a transaction; the untyped result is cast back to List.
        return (List) DBUtil.performBlocking(this.__db, true, false, _connection -> runGetAllByAccount(accountId, (SQLiteConnection) _connection));
    }

    @Override // tw.zallevia.voler.database.reading.ActivityLogsDao
    public List<Long> getTimestamps(String accountId) {
        return (List) DBUtil.performBlocking(this.__db, true, false, _connection -> runGetTimestamps(accountId, (SQLiteConnection) _connection));
    }

    @Override // tw.zallevia.voler.database.reading.ActivityLogsDao
    public void update(ActivityLogs logs) {
        logs.getClass();
        // Mode 0 selects updateInTransaction, the reverse of the mode numbers ReadingTask uses.
        DBUtil.performBlocking(this.__db, false, true, new ActivityLogsTask(this, logs, 0));
    }

    public static List<Class<?>> getRequiredConverters() {
        // Returns the shared immutable empty list.
        return Collections.EMPTY_LIST;
    }

    @Override // tw.zallevia.voler.database.reading.ActivityLogsDao
    public void delete(String accountId, String bookId, int type, String key, long timestamp) {
        // Runs as a write in a transaction. The lambda returns null, so no count of removed rows
        // reaches the caller.
        DBUtil.performBlocking(this.__db, false, true, connection -> {
            // A row must match all five values. A null accountId, bookId or key binds NULL, which
            // = never matches, so the call deletes nothing.
            SQLiteStatement compileStatement = connection.prepare("DELETE FROM activitylogs  WHERE accountId = ? AND bookId = ? AND type = ? AND `key` = ? AND timestamp = ?");
            try {
                if (accountId == null) {
                    compileStatement.bindNull(1);
                } else {
                    compileStatement.bindText(1, accountId);
                }
                if (bookId == null) {
                    compileStatement.bindNull(2);
                } else {
                    compileStatement.bindText(2, bookId);
                }
                compileStatement.bindLong(3, type);
                if (key == null) {
                    compileStatement.bindNull(4);
                } else {
                    compileStatement.bindText(4, key);
                }
                compileStatement.bindLong(5, timestamp);
                compileStatement.step();
            } finally {
                compileStatement.close();
            }
            return null;
        });
    }
}
